/*
 * A mutable pair holding a minimum and a maximum of any type.
 */
package org.nortavo.livewallpapertulips.common.utils;

public class ValueRange<Type> {

    public Type min;
    public Type max;
}
