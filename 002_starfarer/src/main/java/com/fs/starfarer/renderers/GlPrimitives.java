package com.fs.starfarer.renderers;

import com.fs.graphics.Texture;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class GlPrimitives
{
  public static void drawArc(Texture texture, float x, float y, float startAngle, float endAngle, float radius, float thickness, Color color, int midAlpha, int endAlpha, float alphaMult)
  {
    drawTexturedArcStrip(texture, x, y, startAngle, endAngle, 20.0F, radius, thickness, color, midAlpha, endAlpha, alphaMult, false);
  }

  public static void drawTexturedArcStrip(Texture texture, float x, float y, float startAngle, float endAngle, float segmentLength, float radius, float thickness, Color color, int midAlpha, int endAlpha, float alphaMult, boolean additive)
  {
    // Angles arrive in degrees; only the sweep is used in radians, because the start angle is
    // applied by the glRotatef below.
    float startRadians = (float)Math.toRadians(startAngle);
    // The sweep is normalized, so an end angle below the start still gives a positive sweep.
    float sweep = Utils.normalizeAngle((float)Math.toRadians(endAngle) - startRadians);
    // One segment per segmentLength units of arc length at the given radius. For example, a 90°
    // sweep at radius 100 with segmentLength = 20 gives 1.571 * 100 / 20 = 7.85, which rounds up
    // to 8.
    float segments = (float)Math.ceil(sweep * radius / segmentLength);
    // round the segment count up to a multiple of 4
    if (((int)segments % 4) != 0)
      segments = (int)segments / 4 * 4 + 4;
    // Angle per segment. Because segments was rounded up, no segment is longer than segmentLength.
    // A zero sweep makes segments zero, and this division then yields NaN.
    float anglePerSegment = sweep / segments;
    float step;
    int alpha;
    // Translate to the center, then rotate by the start angle (glRotatef takes degrees), so
    // vertices are generated from angle 0 up to the sweep.
    GL11.glPushMatrix();
    GL11.glTranslatef(x, y, 0.0F);
    GL11.glRotatef(startAngle, 0.0F, 0.0F, 1.0F);
    if (texture != null)
    {
      GL11.glEnable(GL11.GL_TEXTURE_2D);
      texture.bind();
    }
    else
    {
      // With no texture the arc is drawn as a smoothed line. thickness doubles as the line width
      // here and as the band thickness in the textured path.
      GL11.glDisable(GL11.GL_TEXTURE_2D);
      GL11.glEnable(GL11.GL_LINE_SMOOTH);
      GL11.glHint(GL11.GL_LINE_SMOOTH_HINT, GL11.GL_NICEST);
      GL11.glLineWidth(thickness);
    }
    // The additive flag picks GL_SRC_ALPHA/GL_ONE; otherwise GL_SRC_ALPHA/GL_ONE_MINUS_SRC_ALPHA
    // is used. Blending is left enabled on return.
    GL11.glEnable(GL11.GL_BLEND);
    if (additive)
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
    else
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    if (texture != null)
    {
      // Each step adds an outer and an inner vertex, forming a band of width thickness that ends
      // at radius.
      GL11.glBegin(GL11.GL_QUAD_STRIP);
      step = 0.0F;
      // The loop runs segments + 1 times, so the last vertex lands exactly on the end angle.
      while (step < segments + 1.0F)
      {
        // alpha goes from endAlpha at the ends to midAlpha in the middle
        alpha = midAlpha + (int)((endAlpha - midAlpha) * (1.0F - 2.0F * Math.min(step / segments, (segments - step) / segments)));
        ColorUtil.setGlColor(color, (int)(alpha * alphaMult));
        float angle = step * anglePerSegment;
        float cos = (float)Math.cos(angle);
        float sin = (float)Math.sin(angle);
        float outerX = cos * radius;
        float outerY = sin * radius;
        float innerX = cos * (radius - thickness);
        float innerY = sin * (radius - thickness);
        // Texture v runs from 0 at the outer edge to 1 at the inner edge. u stays 0, so only one
        // column of the texture is sampled.
        GL11.glTexCoord2f(0.0F, 0.0F);
        GL11.glVertex2f(outerX, outerY);
        GL11.glTexCoord2f(0.0F, 1.0F);
        GL11.glVertex2f(innerX, innerY);
        step += 1.0F;
      }
      GL11.glEnd();
    }
    else
    {
      // Compares the raw degree inputs. A sweep of 360° or more closes the shape with GL_LINE_LOOP;
      // anything shorter is left open with GL_LINE_STRIP.
      if (Math.abs(startAngle - endAngle) >= 360.0F)
        GL11.glBegin(GL11.GL_LINE_LOOP);
      else
        GL11.glBegin(GL11.GL_LINE_STRIP);
      step = 0.0F;
      while (step < segments + 1.0F)
      {
        // By the code, at step = 0 or step = segments the factor is 1 and alpha equals endAlpha. At
        // the midpoint the factor is 0 and alpha equals midAlpha. With segments = 8, step 2 gives
        // midAlpha + (endAlpha - midAlpha) * 0.5.
        alpha = midAlpha + (int)((endAlpha - midAlpha) * (1.0F - 2.0F * Math.min(step / segments, (segments - step) / segments)));
        ColorUtil.setGlColor(color, (int)(alpha * alphaMult));
        float angle = step * anglePerSegment;
        // The line runs at the middle of the band, radius - thickness / 2, so a wide line
        // reaches out to radius.
        GL11.glVertex2f((float)Math.cos(angle) * (radius - thickness / 2.0F), (float)Math.sin(angle) * (radius - thickness / 2.0F));
        step += 1.0F;
      }
      GL11.glEnd();
    }
    GL11.glPopMatrix();
    // Line smoothing is switched off again so it does not carry over into later draws. The texture
    // state is left as set.
    if (texture == null)
      GL11.glDisable(GL11.GL_LINE_SMOOTH);
  }

  public static void drawGradientArc(float x, float y, float startAngle, float endAngle, float segmentLength, float radius, float thickness, Color color, Color altColor, int bands, int midAlpha, int endAlpha, float alphaMult, boolean additive)
  {
    float startRadians = (float)Math.toRadians(startAngle);
    float sweep = Utils.normalizeAngle((float)Math.toRadians(endAngle) - startRadians);
    float segments = (float)Math.ceil(sweep * radius / segmentLength);
    // bands is the number of color bands. It is clamped to at least 1 because it is used as a
    // divisor below.
    if (bands <= 0)
      bands = 1;
    if (altColor != null)
    {
      // With two colors, the segment count is rounded up to a multiple of the band count so the
      // bands come out equal. For example, 7 segments with 3 bands becomes 9.
      if ((int)segments % bands != 0)
        segments = (int)segments / bands * bands + bands;
    }
    else if (((int)segments % 4) != 0)
      segments = (int)segments / 4 * 4 + 4;
    float anglePerSegment = sweep / segments;
    GL11.glPushMatrix();
    GL11.glTranslatef(x, y, 0.0F);
    GL11.glRotatef(startAngle, 0.0F, 0.0F, 1.0F);
    GL11.glDisable(GL11.GL_TEXTURE_2D);
    GL11.glEnable(GL11.GL_LINE_SMOOTH);
    GL11.glHint(GL11.GL_LINE_SMOOTH_HINT, GL11.GL_NICEST);
    GL11.glLineWidth(thickness);
    GL11.glEnable(GL11.GL_BLEND);
    if (additive)
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
    else
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    float step;
    int alpha;
    if (altColor == null)
    {
      if (Math.abs(startAngle - endAngle) >= 360.0F)
        GL11.glBegin(GL11.GL_LINE_LOOP);
      else
        GL11.glBegin(GL11.GL_LINE_STRIP);
      step = 0.0F;
      while (step < segments + 1.0F)
      {
        alpha = midAlpha + (int)((endAlpha - midAlpha) * (1.0F - 2.0F * Math.min(step / segments, (segments - step) / segments)));
        ColorUtil.setGlColor(color, (int)(alpha * alphaMult));
        float angle = step * anglePerSegment;
        GL11.glVertex2f((float)Math.cos(angle) * (radius - thickness / 2.0F), (float)Math.sin(angle) * (radius - thickness / 2.0F));
        step += 1.0F;
      }
      GL11.glEnd();
    }
    else
    {
      float angle;
      float cos;
      float vertexX;
      float vertexY;
      // GL_LINES: every vertex pair is one separate segment. That is why each point is emitted
      // twice, once to close the previous segment and once to open the next.
      GL11.glBegin(GL11.GL_LINES);
      step = 0.0F;
      Color bandColor = altColor;
      // The band count cannot exceed the segment count; otherwise segments / bands would truncate
      // to 0 below.
      if (bands > segments)
        bands = (int)segments;
      while (step < segments + 1.0F)
      {
        alpha = midAlpha + (int)((endAlpha - midAlpha) * (1.0F - 2.0F * Math.min(step / segments, (segments - step) / segments)));
        alpha = (int)(alpha * alphaMult);
        angle = step * anglePerSegment;
        cos = (float)Math.cos(angle);
        float sin = (float)Math.sin(angle);
        vertexX = cos * (radius - thickness / 2.0F);
        vertexY = sin * (radius - thickness / 2.0F);
        // The first point is sent an extra time, so that its two emissions plus the one after the
        // color switch keep the vertices paired.
        if (step == 0.0F)
        {
          ColorUtil.setGlColorFloat(bandColor, alpha / 255.0F);
          GL11.glVertex2f(vertexX, vertexY);
        }
        ColorUtil.setGlColorFloat(bandColor, alpha / 255.0F);
        GL11.glVertex2f(vertexX, vertexY);
        // alternate between the two colors every (segments / bands) segments
        if (step % (int)(segments / bands) == 0.0F)
          if (bandColor == altColor)
            bandColor = color;
          else if (bandColor == color)
            bandColor = altColor;
        // The final point only closes the last segment, so no new segment is opened from it.
        if (step != segments)
        {
          ColorUtil.setGlColorFloat(bandColor, alpha / 255.0F);
          GL11.glVertex2f(vertexX, vertexY);
        }
        step += 1.0F;
      }
      GL11.glEnd();
    }
    GL11.glPopMatrix();
    GL11.glDisable(GL11.GL_LINE_SMOOTH);
  }

  public static void fillSector(float x, float y, float radius, float startAngle, float endAngle)
  {
    // The angles here are absolute and are not normalized. If endAngle is less than
    // startAngle, the fan is built backwards.
    float startRadians = (float)Math.toRadians(startAngle);
    float endRadians = (float)Math.toRadians(endAngle);
    float sweep = (float)Math.toRadians(endAngle - startAngle);
    // 0.34906587 rad is 20°, so there is at least one triangle per 20° and never fewer than 2. For
    // example, a 90° sector needs 1.571 / 0.349 = 4.5, which rounds up to 5.
    float segments = (float)Math.ceil(sweep / 0.34906587F);
    if (segments < 2.0F)
      segments = 2.0F;
    float anglePerSegment = sweep / segments;
    GL11.glPushMatrix();
    GL11.glTranslatef(x, y, 0.0F);
    // GL_TRIANGLE_FAN centered on the translated origin, with segments + 1 rim vertices.
    GL11.glBegin(GL11.GL_TRIANGLE_FAN);
    GL11.glVertex2f(0.0F, 0.0F);
    for (float step = 0.0F; step < segments + 1.0F; step += 1.0F)
    {
      float angle = anglePerSegment * step + startRadians;
      GL11.glVertex2f((float)Math.cos(angle) * radius, (float)Math.sin(angle) * radius);
    }
    GL11.glEnd();
    GL11.glPopMatrix();
  }

  public static void drawGlowArc(Texture texture, float x, float y, float centerAngle, float sweepAngle, float radius, float thickness, Color color, int alpha, float alphaMult)
  {
    // Unlike the other arcs, there is no rotate here. Angles are applied directly in the vertex
    // math.
    float centerRadians = (float)Math.toRadians(centerAngle);
    float sweep = (float)Math.toRadians(sweepAngle);
    float arcLength = sweep * radius;
    float anglePerUnit = sweep / arcLength;
    // enforce a minimum arc length of 15
    if (arcLength < 15.0F)
    {
      float minArcLength = 15.0F;
      sweep = minArcLength / radius;
      anglePerUnit = sweep / minArcLength;
    }
    GL11.glPushMatrix();
    GL11.glTranslatef(x, y, 0.0F);
    GL11.glEnable(GL11.GL_TEXTURE_2D);
    // The texture is bound without a null check; a texture is required here.
    texture.bind();
    GL11.glEnable(GL11.GL_BLEND);
    GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    ColorUtil.setGlColor(color, (int)(alpha * alphaMult));
    // Two passes, one centered at each end of the arc (centerRadians ± sweep / 2). Pass 0 runs step
    // over 0 and 1, pass 1 over -1 and 0, so each pass makes a single quad reaching toward the arc's
    // middle.
    for (int pass = 0; pass < 2; pass++)
    {
      float passAngle = centerRadians;
      if (pass == 0)
        passAngle = centerRadians - sweep / 2.0F;
      if (pass == 1)
        passAngle = centerRadians + sweep / 2.0F;
      GL11.glBegin(GL11.GL_QUAD_STRIP);
      float step = 0 - pass;
      while (step < 2 - pass)
      {
        float angle = passAngle + step * (anglePerUnit * thickness);
        float cos = (float)Math.cos(angle);
        float sin = (float)Math.sin(angle);
        float outerX = cos * radius;
        float outerY = sin * radius;
        float innerX = cos * (radius - thickness);
        float innerY = sin * (radius - thickness);
        GL11.glTexCoord2f(0.0F, 0.0F);
        GL11.glVertex2f(outerX, outerY);
        GL11.glTexCoord2f(0.0F, 1.0F);
        GL11.glVertex2f(innerX, innerY);
        step += 1.0F;
      }
      GL11.glEnd();
    }
    GL11.glPopMatrix();
  }

  public static void drawTexturedSquare(Texture texture, float x, float y, float size, Color color, float alphaMult)
  {
    GL11.glEnable(GL11.GL_TEXTURE_2D);
    texture.bind();
    GL11.glEnable(GL11.GL_BLEND);
    GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    // The final alpha is the color's own alpha scaled by alphaMult.
    ColorUtil.setGlColor(color, (int)(color.getAlpha() * alphaMult));
    // GL_QUADS: an axis-aligned square of side size centered on (x, y), with texture coordinates
    // covering the full 0..1 range.
    GL11.glBegin(GL11.GL_QUADS);
    GL11.glTexCoord2f(0.0F, 0.0F);
    GL11.glVertex2f(x - size / 2.0F, y - size / 2.0F);
    GL11.glTexCoord2f(1.0F, 0.0F);
    GL11.glVertex2f(x + size / 2.0F, y - size / 2.0F);
    GL11.glTexCoord2f(1.0F, 1.0F);
    GL11.glVertex2f(x + size / 2.0F, y + size / 2.0F);
    GL11.glTexCoord2f(0.0F, 1.0F);
    GL11.glVertex2f(x - size / 2.0F, y + size / 2.0F);
    GL11.glEnd();
  }

  public static void drawDashedTexturedLine(Texture texture, float x, float y, float angle, boolean dashed, float dashLength, float offset, float length, float width, Color color, int startAlpha, int endAlpha, float alphaMult)
  {
    // Always 8 segments, whatever the length. stepLength is the length of each step along the local
    // x axis after the rotate and offset.
    float segments = 8.0F;
    float stepLength = length / segments;
    GL11.glPushMatrix();
    GL11.glTranslatef(x, y, 0.0F);
    GL11.glRotatef(angle, 0.0F, 0.0F, 1.0F);
    GL11.glTranslatef(offset, 0.0F, 0.0F);
    GL11.glEnable(GL11.GL_TEXTURE_2D);
    texture.bind();
    GL11.glEnable(GL11.GL_BLEND);
    GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    GL11.glBegin(GL11.GL_QUAD_STRIP);
    float dashProgress = 0.0F;
    int visible = 0;
    for (float step = 0.0F; step < segments + 1.0F; step += 1.0F)
    {
      // toggle dash visibility each time the accumulated length reaches dashLength
      if (dashed)
      {
        dashProgress += stepLength;
        if (dashProgress >= dashLength)
        {
          visible = visible != 0 ? 0 : 1;
          dashProgress = 0.0F;
        }
      }
      // Alpha ramps linearly from startAlpha at the start to endAlpha at the end, then is scaled
      // by alphaMult. Hidden dash steps are forced to 0.
      int alpha = startAlpha + (int)((endAlpha - startAlpha) * step / segments);
      alpha = (int)(alpha * alphaMult);
      if ((dashed) && (visible == 0))
        alpha = 0;
      ColorUtil.setGlColor(color, alpha);
      float lowerX = step * stepLength;
      float lowerY = 0.0F - width / 2.0F;
      float upperX = step * stepLength;
      float upperY = 0.0F + width / 2.0F;
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex2f(lowerX, lowerY);
      GL11.glTexCoord2f(0.0F, 1.0F);
      GL11.glVertex2f(upperX, upperY);
    }
    GL11.glEnd();
    GL11.glPopMatrix();
  }

  public static void drawTexturedLineSegments(Texture texture, float startX, float startY, float endX, float endY, float width, Color color, float startAlpha, float midAlpha, float endAlpha, boolean additive)
  {
    GL11.glPushMatrix();
    if (texture != null)
    {
      GL11.glEnable(GL11.GL_TEXTURE_2D);
      texture.bind();
    }
    else
    {
      GL11.glDisable(GL11.GL_TEXTURE_2D);
    }
    GL11.glEnable(GL11.GL_BLEND);
    if (additive)
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
    else
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    // Direction from start to end, rotated by -90° to give the perpendicular, then scaled to half
    // the width. Identical endpoints leave nothing to normalize.
    Vector2f perp = new Vector2f(endX - startX, endY - startY);
    Utils.normalize(perp);
    perp.set(perp.y, -perp.x);
    perp.scale(width * 0.5F);
    GL11.glBegin(GL11.GL_QUAD_STRIP);
    // Alpha is set at three points: start (startAlpha), midpoint (midAlpha) and end
    // (endAlpha). The quad strip interpolates between them. Each product is cast to a byte, so
    // it should stay within 0..255.
    GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(int)(color.getAlpha() * startAlpha));
    GL11.glTexCoord2f(0.0F, 0.0F);
    GL11.glVertex2f(startX - perp.x, startY - perp.y);
    GL11.glTexCoord2f(0.0F, 1.0F);
    GL11.glVertex2f(startX + perp.x, startY + perp.y);
    GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(int)(color.getAlpha() * midAlpha));
    GL11.glTexCoord2f(0.5F, 0.0F);
    GL11.glVertex2f((endX + startX) * 0.5F - perp.x, (endY + startY) * 0.5F - perp.y);
    GL11.glTexCoord2f(0.5F, 1.0F);
    GL11.glVertex2f((endX + startX) * 0.5F + perp.x, (endY + startY) * 0.5F + perp.y);
    GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(int)(color.getAlpha() * endAlpha));
    GL11.glTexCoord2f(1.0F, 0.0F);
    GL11.glVertex2f(endX - perp.x, endY - perp.y);
    GL11.glTexCoord2f(1.0F, 1.0F);
    GL11.glVertex2f(endX + perp.x, endY + perp.y);
    GL11.glEnd();
    GL11.glPopMatrix();
  }

  public static void drawSimpleLine(float startX, float startY, float endX, float endY, float width, Color color, float alphaMult, boolean additive)
  {
    GL11.glDisable(GL11.GL_TEXTURE_2D);
    // This line is drawn without smoothing. The hint set below has no effect while smoothing is
    // off.
    GL11.glDisable(GL11.GL_LINE_SMOOTH);
    GL11.glHint(GL11.GL_LINE_SMOOTH_HINT, GL11.GL_NICEST);
    GL11.glLineWidth(width);
    GL11.glEnable(GL11.GL_BLEND);
    if (additive)
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
    else
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    // GL_LINES with a single vertex pair draws one segment.
    GL11.glBegin(GL11.GL_LINES);
    GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(int)(color.getAlpha() * alphaMult));
    GL11.glVertex2f(startX, startY);
    GL11.glVertex2f(endX, endY);
    GL11.glEnd();
  }

  public static void drawTexturedTriangle(Texture texture, float startX, float startY, float endX, float endY, float startWidth, float endWidth, Color color, float startAlpha, float midAlpha, float endAlpha, boolean additive)
  {
    GL11.glPushMatrix();
    GL11.glEnable(GL11.GL_TEXTURE_2D);
    texture.bind();
    GL11.glEnable(GL11.GL_BLEND);
    if (additive)
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
    else
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    Vector2f startPerp = new Vector2f(endX - startX, endY - startY);
    Utils.normalize(startPerp);
    startPerp.set(startPerp.y, -startPerp.x);
    // Same perpendicular at both ends, but scaled separately: startWidth sets the width at the
    // start and endWidth at the end.
    Vector2f endPerp = new Vector2f(startPerp);
    startPerp.scale(startWidth * 0.5F);
    endPerp.scale(endWidth * 0.5F);
    // The fan's center is the segment midpoint, carrying alpha midAlpha. The first vertex is
    // repeated at the end to close the fan.
    GL11.glBegin(GL11.GL_TRIANGLE_FAN);
    GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(int)(color.getAlpha() * midAlpha));
    GL11.glTexCoord2f(0.5F, 0.5F);
    GL11.glVertex2f((endX + startX) * 0.5F, (endY + startY) * 0.5F);
    GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(int)(color.getAlpha() * startAlpha));
    GL11.glTexCoord2f(0.0F, 0.0F);
    GL11.glVertex2f(startX - startPerp.x, startY - startPerp.y);
    GL11.glTexCoord2f(0.0F, 1.0F);
    GL11.glVertex2f(startX + startPerp.x, startY + startPerp.y);
    GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(int)(color.getAlpha() * endAlpha));
    GL11.glTexCoord2f(1.0F, 1.0F);
    GL11.glVertex2f(endX + endPerp.x, endY + endPerp.y);
    GL11.glTexCoord2f(1.0F, 0.0F);
    GL11.glVertex2f(endX - endPerp.x, endY - endPerp.y);
    GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(int)(color.getAlpha() * startAlpha));
    GL11.glTexCoord2f(0.0F, 0.0F);
    GL11.glVertex2f(startX - startPerp.x, startY - startPerp.y);
    GL11.glEnd();
    GL11.glPopMatrix();
  }

  public static void drawGradientQuad(float startX, float startY, float endX, float endY, float width, Color color, float startAlpha, float midAlpha, float endAlpha)
  {
    // When the x coordinates match, the line is treated as vertical and the width is spread along
    // x. Otherwise the width is spread along y, so a diagonal gets a vertical edge only.
    int vertical = startX == endX ? 1 : 0;
    float offsetX = 0.0F;
    float offsetY = width / 2.0F;
    if (vertical != 0)
    {
      offsetX = width / 2.0F;
      offsetY = 0.0F;
    }
    GL11.glBegin(GL11.GL_QUAD_STRIP);
    // With equal alphas, no midpoint is needed and a single quad is drawn.
    if ((startAlpha == midAlpha) && (endAlpha == midAlpha) && (startAlpha == endAlpha))
    {
      byte startAlphaByte = (byte)(int)(startAlpha * color.getAlpha());
      GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), startAlphaByte);
      GL11.glVertex2f(startX - offsetX, startY - offsetY);
      GL11.glVertex2f(startX + offsetX, startY + offsetY);
      byte endAlphaByte = (byte)(int)(endAlpha * color.getAlpha());
      GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), endAlphaByte);
      GL11.glVertex2f(endX - offsetX, endY - offsetY);
      GL11.glVertex2f(endX + offsetX, endY + offsetY);
    }
    else
    {
      byte alphaByte = (byte)(int)(startAlpha * color.getAlpha());
      GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), alphaByte);
      GL11.glVertex2f(startX - offsetX, startY - offsetY);
      GL11.glVertex2f(startX + offsetX, startY + offsetY);
      alphaByte = (byte)(int)(midAlpha * color.getAlpha());
      GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), alphaByte);
      GL11.glVertex2f(startX - offsetX + (endX - startX) / 2.0F, startY - offsetY + (endY - startY) / 2.0F);
      GL11.glVertex2f(startX + offsetX + (endX - startX) / 2.0F, startY + offsetY + (endY - startY) / 2.0F);
      alphaByte = (byte)(int)(endAlpha * color.getAlpha());
      GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), alphaByte);
      GL11.glVertex2f(endX - offsetX, endY - offsetY);
      GL11.glVertex2f(endX + offsetX, endY + offsetY);
    }
    GL11.glEnd();
  }

  public static void drawTwoToneQuad(float startX, float startY, float endX, float endY, float baseWidth, float overlayWidth, Color baseColor, Color overlayColor, float startAlpha, float midAlpha, float endAlpha)
  {
    // Both calls share the same endpoints and alphas. The second, with width overlayWidth and
    // overlayColor, is drawn over the first.
    drawGradientQuad(startX, startY, endX, endY, baseWidth, baseColor, startAlpha, midAlpha, endAlpha);
    drawGradientQuad(startX, startY, endX, endY, overlayWidth, overlayColor, startAlpha, midAlpha, endAlpha);
  }

  public static void drawGradientBar(float x, float y, float angle, float length, float width, Color color, int endAlpha, int midAlpha, float alphaMult)
  {
    float segmentLength = 10.0F;
    // Segments are at most 10 units long. For example, a length of 25 gives 3 segments of 8.33.
    float segments = (float)Math.ceil(length / segmentLength);
    float stepLength = length / segments;
    GL11.glPushMatrix();
    GL11.glTranslatef(x, y, 0.0F);
    GL11.glRotatef(angle, 0.0F, 0.0F, 1.0F);
    GL11.glDisable(GL11.GL_TEXTURE_2D);
    GL11.glEnable(GL11.GL_BLEND);
    GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
    GL11.glBegin(GL11.GL_QUAD_STRIP);
    for (float step = 0.0F; step < segments + 1.0F; step += 1.0F)
    {
      // Peaks at midAlpha at the bar's middle and falls to endAlpha at both ends. This bar
      // always blends additively (GL_SRC_ALPHA, GL_ONE).
      int alpha = (int)((1.0F - Math.abs(segments / 2.0F - step) / (segments / 2.0F)) * (midAlpha - endAlpha) + endAlpha);
      alpha = (int)(alpha * alphaMult);
      ColorUtil.setGlColor(color, alpha);
      float lowerX = step * stepLength;
      float lowerY = 0.0F - width / 2.0F;
      float upperX = step * stepLength;
      float upperY = 0.0F + width / 2.0F;
      GL11.glVertex2f(lowerX, lowerY);
      GL11.glVertex2f(upperX, upperY);
    }
    GL11.glEnd();
    GL11.glPopMatrix();
  }

  public static void drawFunctionBar(float x, float y, float angle, float length, float width, Color color, AlphaFunction alphaFunction, float alphaMult)
  {
    float segmentLength = 10.0F;
    float segments = (float)Math.ceil(length / segmentLength);
    float stepLength = length / segments;
    GL11.glPushMatrix();
    GL11.glTranslatef(x, y, 0.0F);
    GL11.glRotatef(angle, 0.0F, 0.0F, 1.0F);
    GL11.glDisable(GL11.GL_TEXTURE_2D);
    GL11.glEnable(GL11.GL_BLEND);
    GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    GL11.glBegin(GL11.GL_QUAD_STRIP);
    for (float step = 0.0F; step < segments + 1.0F; step += 1.0F)
    {
      float sin = (float)Math.sin(Math.toRadians(angle));
      // The alpha function returns a value that is scaled to 0..255, then scaled by alphaMult.
      int alpha = (int)(255.0F * alphaFunction.sample(x + step * stepLength * (float)Math.cos(Math.toRadians(angle)), y + step * stepLength * sin));
      alpha = (int)(alpha * alphaMult);
      ColorUtil.setGlColor(color, alpha);
      float lowerX = step * stepLength;
      float lowerY = 0.0F - width / 2.0F;
      float upperX = step * stepLength;
      float upperY = 0.0F + width / 2.0F;
      GL11.glVertex2f(lowerX, lowerY);
      GL11.glVertex2f(upperX, upperY);
    }
    GL11.glEnd();
    GL11.glPopMatrix();
  }

  public static void drawTwoColorBar(float startX, float startY, float endX, float endY, float baseWidth, float overlayWidth, Color baseColor, Color overlayColor, float alphaMult, boolean additive)
  {
    // A solid underlay is drawn first, then a gradient overlay on top with its own width
    // overlayWidth. The order sets which layer shows on top.
    drawTexturedLineSegments(Textures.solid, startX, startY, endX, endY, baseWidth, baseColor, alphaMult, alphaMult, alphaMult, additive);
    drawTexturedLineSegments(Textures.gradient, startX, startY, endX, endY, overlayWidth, overlayColor, alphaMult, alphaMult, alphaMult, additive);
  }

  public static void drawTexturedLine(float startX, float startY, float endX, float endY, float width, Color color, float startAlpha, float midAlpha, float endAlpha, boolean additive)
  {
    drawTexturedLineSegments(Textures.solid, startX, startY, endX, endY, width, color, startAlpha, midAlpha, endAlpha, additive);
  }

  public static abstract interface AlphaFunction
  {
    public abstract float sample(float x, float y);
  }
}
