/*
 * Node of a navigation graph: a position plus a list of neighbouring nodes. Links are one-way, so
 * a two-way link needs addConnection on both nodes.
 */
package org.nortavo.livewallpapertulips.common;

import java.util.ArrayList;
import java.util.List;

public class NavigationPoint {

	private Point3D position;
	private List<NavigationPoint> connections;


	public NavigationPoint(Point3D position)
	{
		this.position = position;
		connections = new ArrayList<NavigationPoint>();
	}
	
	public NavigationPoint(float x, float y, float z)
	{
		this.position = new Point3D(x, y, z);
		connections = new ArrayList<NavigationPoint>();
	}
	
	/**
	 * Skips a node already in the list, as judged by contains, so repeated calls keep a single
	 * entry.
	 */
	public void addConnection(NavigationPoint np)
	{
		if (!connections.contains(np))
		{
			connections.add(np);
		}
	}


	/**
	 * @return the position
	 */
	public Point3D getPosition() {
		return position;
	}


	/**
	 * @param position the position to set
	 */
	public void setPosition(Point3D position) {
		this.position = position;
	}


	/**
	 * @return the connections
	 */
	public List<NavigationPoint> getConnections() {
		// Returns the live list, so changes made through it alter this node's links.
		return connections;
	}


	/**
	 * @param connections the connections to set
	 */
	public void setConnections(List<NavigationPoint> connections) {
		this.connections = connections;
	}
	
	
	
}
