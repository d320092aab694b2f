// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.util;

/** add, subtract, multiply and normalize change this vector and return it. */
public class Vector implements Cloneable {
	private double x;
	private double y;
	private double z;

	public Vector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public Vector add(Vector other) {
		x += other.x;
		y += other.y;
		z += other.z;
		return this;
	}

	public Vector subtract(Vector other) {
		x -= other.x;
		y -= other.y;
		z -= other.z;
		return this;
	}

	public Vector multiply(double factor) {
		x *= factor;
		y *= factor;
		z *= factor;
		return this;
	}

	public double dot(Vector other) {
		return x * other.x + y * other.y + z * other.z;
	}

	public double length() {
		return Math.sqrt(dot(this));
	}

	public Vector normalize() {
		return multiply(1 / length());
	}

	@Override
	public Vector clone() {
		return new Vector(x, y, z);
	}

	@Override
	public String toString() {
		return String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f", x, y, z);
	}
}
