/*
 * Queues debug points, lines and arcs in static lists shared by every caller, then draws them all
 * in one OpenGL pass. The add methods only append, and renderAll draws without emptying the lists,
 * so clearAll must be called between frames or shapes pile up and are drawn again. The shape
 * objects keep the caller's Vector2f references, so changing a vector after adding it also moves
 * the drawn shape.
 */
package com.fs.starfarer.combat;

import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.renderers.GlPrimitives;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class ShapeBatch
{
	public static class Point 
	{
		Vector2f position;
		float size;
		Color color;
		
		public Point(Vector2f position, float size, Color color)
		{
			this.position = position;
			this.size = size;
			this.color = color;
		}
		
	}
	
	public static class Line 
	{
		Vector2f start, end;
		float width;
		Color color;
		
		public Line(Vector2f start, Vector2f end, float width, Color color)
		{
			this.start = start;
			this.end = end;
			this.width = width;
			this.color = color;
		}
		
	}
	
	public static class Arc 
	{
		Vector2f center;
		float startAngle, endAngle, thickness, width;
		Color color;
		float radius;
		
		public Arc(Vector2f center, float startAngle, float endAngle, float thickness, float width,
				   Color color, float radius)
		{
			this.center = center;
			this.startAngle = startAngle;
			this.endAngle = endAngle;
			this.thickness = thickness;
			this.width = width;
			this.color = color;
			this.radius = radius;
		}
		
	}
	
	public static List<Point> points = new ArrayList<Point>();
	public static List<Line> lines = new ArrayList<Line>();
	public static List<Arc> arcs = new ArrayList<Arc>();
	
	public static void addPoint(Vector2f position, float size, Color color)
	{
		points.add(new Point(position, size, color));
	}
	
	public static void addLine(Vector2f start, Vector2f end, float width, Color color)
	{
		lines.add(new Line(start, end, width, color));
	}
	
	public static void addArc(Vector2f center, float startAngle, float endAngle, float thickness, 
			 				  float width, Color color, float radius)
	{
		arcs.add(new Arc(center, startAngle, endAngle, thickness, width, color, radius));
	}
	
	public static void clearAll()
	{
		points.clear();
		lines.clear();
		arcs.clear();
	}

	public static void renderAll()
	{
		// Texturing is switched off and alpha blending on for the whole batch. Neither setting is
		// restored afterwards, so any drawing that follows inherits this state.
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		GL11.glEnable(GL11.GL_POINT_SMOOTH);
		for (Point point : points)
		{
			// Point size cannot be changed between glBegin and glEnd, so each point gets its own
			// begin/end pair.
			GL11.glPointSize(point.size);
			GL11.glBegin(GL11.GL_POINTS);
				ColorUtil.glColor(point.color);
				GL11.glVertex2f(point.position.x, point.position.y);
			GL11.glEnd();
		}
		
		// Lines are drawn after the points and arcs are drawn last, so arcs overlay both.
		for (Line line : lines)
		{
			GlPrimitives.drawTexturedLine(line.start.x, line.start.y, line.end.x, line.end.y, line.width, line.color, 1, 1, 1, false);
		}
		
		for (Arc arc : arcs)
		{
			GlPrimitives.drawTexturedArcStrip(null, arc.center.x, arc.center.y, arc.startAngle, arc.endAngle, arc.radius, arc.thickness, arc.width, arc.color, 255, 255, 1, false);
		}
	}
}
