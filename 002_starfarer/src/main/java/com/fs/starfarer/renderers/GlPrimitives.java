package com.fs.starfarer.renderers;

import com.fs.graphics.Texture;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class GlPrimitives
{
  public static void drawArc(Texture paramTexture, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, Color paramColor, int paramInt1, int paramInt2, float paramFloat7)
  {
    drawTexturedArcStrip(paramTexture, paramFloat1, paramFloat2, paramFloat3, paramFloat4, 20.0F, paramFloat5, paramFloat6, paramColor, paramInt1, paramInt2, paramFloat7, false);
  }

  public static void drawTexturedArcStrip(Texture paramTexture, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, float paramFloat7, Color paramColor, int paramInt1, int paramInt2, float paramFloat8, boolean paramBoolean)
  {
    // Angles arrive in degrees; only the sweep is used in radians, because the start angle is
    // applied by the glRotatef below.
    float f1 = (float)Math.toRadians(paramFloat3);
    // The sweep is normalized, so an end angle below the start still gives a positive sweep.
    float f2 = Utils.normalizeAngle((float)Math.toRadians(paramFloat4) - f1);
    // One segment per paramFloat5 units of arc length at radius paramFloat6. For example, a 90°
    // sweep at radius 100 with paramFloat5 = 20 gives 1.571 * 100 / 20 = 7.85, which rounds up to
    // 8.
    float f3 = (float)Math.ceil(f2 * paramFloat6 / paramFloat5);
    // round the segment count up to a multiple of 4
    if (((int)f3 % 4) != 0)
      f3 = (int)f3 / 4 * 4 + 4;
    // Angle per segment. Because f3 was rounded up, segments are never longer than paramFloat5. A
    // zero sweep makes f3 zero, and this division then yields NaN.
    float f5 = f2 / f3;
    float f6;
    int i;
    // Translate to the center, then rotate by the start angle (glRotatef takes degrees), so
    // vertices are generated from angle 0 up to the sweep.
    GL11.glPushMatrix();
    GL11.glTranslatef(paramFloat1, paramFloat2, 0.0F);
    GL11.glRotatef(paramFloat3, 0.0F, 0.0F, 1.0F);
    if (paramTexture != null)
    {
      // 3553 is GL_TEXTURE_2D.
      GL11.glEnable(3553);
      paramTexture.bind();
    }
    else
    {
      // With no texture the arc is drawn as a smoothed line: 2848 is GL_LINE_SMOOTH, 3154 is its
      // hint target and 4354 asks for GL_NICEST. paramFloat7 doubles as the line width here and as
      // the band thickness in the textured path.
      GL11.glDisable(3553);
      GL11.glEnable(2848);
      GL11.glHint(3154, 4354);
      GL11.glLineWidth(paramFloat7);
    }
    // 3042 is GL_BLEND. The additive flag picks GL_SRC_ALPHA/GL_ONE; otherwise
    // GL_SRC_ALPHA/GL_ONE_MINUS_SRC_ALPHA is used. Blending is left enabled on return.
    GL11.glEnable(3042);
    if (paramBoolean)
      GL11.glBlendFunc(770, 1);
    else
      GL11.glBlendFunc(770, 771);
    if (paramTexture != null)
    {
      // 8 is GL_QUAD_STRIP. Each step adds an outer and an inner vertex, forming a band
      // paramFloat7 thick that ends at radius paramFloat6.
      GL11.glBegin(8);
      f6 = 0.0F;
      // The loop runs f3 + 1 times, so the last vertex lands exactly on the end angle.
      while (f6 < f3 + 1.0F)
      {
        // alpha goes from paramInt1 at the ends to paramInt2 in the middle
        i = (int)(paramInt1 + (int)((paramInt2 - paramInt1) * (1.0F - 2.0F * Math.min(f6 / f3, (f3 - f6) / f3))));
        ColorUtil.setGlColor(paramColor, (int)(i * paramFloat8));
        float f7 = f6 * f5;
        float f8 = (float)Math.cos(f7);
        float f9 = (float)Math.sin(f7);
        float f10 = f8 * paramFloat6;
        float f11 = f9 * paramFloat6;
        float f12 = f8 * (paramFloat6 - paramFloat7);
        float f13 = f9 * (paramFloat6 - paramFloat7);
        // Texture v runs from 0 at the outer edge to 1 at the inner edge. u stays 0, so only one
        // column of the texture is sampled.
        GL11.glTexCoord2f(0.0F, 0.0F);
        GL11.glVertex2f(f10, f11);
        GL11.glTexCoord2f(0.0F, 1.0F);
        GL11.glVertex2f(f12, f13);
        f6 += 1.0F;
      }
      GL11.glEnd();
    }
    else
    {
      // Compares the raw degree inputs. A sweep of 360° or more closes the shape with GL_LINE_LOOP
      // (2); anything shorter is left open with GL_LINE_STRIP (3).
      if (Math.abs(paramFloat3 - paramFloat4) >= 360.0F)
        GL11.glBegin(2);
      else
        GL11.glBegin(3);
      f6 = 0.0F;
      while (f6 < f3 + 1.0F)
      {
        // By the code, at f6 = 0 or f6 = f3 the factor is 1 and i equals paramInt2. At the
        // midpoint the factor is 0 and i equals paramInt1. With f3 = 8, step 2 gives paramInt1 +
        // (paramInt2 - paramInt1) * 0.5.
        i = (int)(paramInt1 + (int)((paramInt2 - paramInt1) * (1.0F - 2.0F * Math.min(f6 / f3, (f3 - f6) / f3))));
        ColorUtil.setGlColor(paramColor, (int)(i * paramFloat8));
        float f14 = f6 * f5;
        // The line runs at the middle of the band, paramFloat6 - paramFloat7 / 2, so a wide line
        // reaches out to radius paramFloat6.
        GL11.glVertex2f((float)Math.cos(f14) * (paramFloat6 - paramFloat7 / 2.0F), (float)Math.sin(f14) * (paramFloat6 - paramFloat7 / 2.0F));
        f6 += 1.0F;
      }
      GL11.glEnd();
    }
    GL11.glPopMatrix();
    // Line smoothing is switched off again so it does not carry over into later draws. The texture
    // state is left as set.
    if (paramTexture == null)
      GL11.glDisable(2848);
  }

  public static void drawGradientArc(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, float paramFloat7, Color paramColor1, Color paramColor2, int paramInt1, int paramInt2, int paramInt3, float paramFloat8, boolean paramBoolean)
  {
    float f1 = (float)Math.toRadians(paramFloat3);
    float f2 = Utils.normalizeAngle((float)Math.toRadians(paramFloat4) - f1);
    float f3 = (float)Math.ceil(f2 * paramFloat6 / paramFloat5);
    // paramInt1 is the number of color bands. It is clamped to at least 1 because it is used as a
    // divisor below.
    if (paramInt1 <= 0)
      paramInt1 = 1;
    if (paramColor2 != null)
    {
      // With two colors, the segment count is rounded up to a multiple of the band count so the
      // bands come out equal. For example, 7 segments with 3 bands becomes 9.
      if ((int)f3 % paramInt1 != 0)
        f3 = (int)f3 / paramInt1 * paramInt1 + paramInt1;
    }
    else if (((int)f3 % 4) != 0)
      f3 = (int)f3 / 4 * 4 + 4;
    float f4 = f2 / f3;
    GL11.glPushMatrix();
    GL11.glTranslatef(paramFloat1, paramFloat2, 0.0F);
    GL11.glRotatef(paramFloat3, 0.0F, 0.0F, 1.0F);
    GL11.glDisable(3553);
    GL11.glEnable(2848);
    GL11.glHint(3154, 4354);
    GL11.glLineWidth(paramFloat7);
    GL11.glEnable(3042);
    if (paramBoolean)
      GL11.glBlendFunc(770, 1);
    else
      GL11.glBlendFunc(770, 771);
    float f5;
    int i;
    if (paramColor2 == null)
    {
      if (Math.abs(paramFloat3 - paramFloat4) >= 360.0F)
        GL11.glBegin(2);
      else
        GL11.glBegin(3);
      f5 = 0.0F;
      while (f5 < f3 + 1.0F)
      {
        i = (int)(paramInt2 + (int)((paramInt3 - paramInt2) * (1.0F - 2.0F * Math.min(f5 / f3, (f3 - f5) / f3))));
        ColorUtil.setGlColor(paramColor1, (int)(i * paramFloat8));
        float f6 = f5 * f4;
        GL11.glVertex2f((float)Math.cos(f6) * (paramFloat6 - paramFloat7 / 2.0F), (float)Math.sin(f6) * (paramFloat6 - paramFloat7 / 2.0F));
        f5 += 1.0F;
      }
      GL11.glEnd();
    }
    else
    {
      float j;
      float f7;
      float f9;
      float f10;
      // GL_LINES (1): every vertex pair is one separate segment. That is why each point is emitted
      // twice, once to close the previous segment and once to open the next.
      GL11.glBegin(1);
      f5 = 0.0F;
      Color localColor = paramColor2;
      // The band count cannot exceed the segment count; otherwise f3 / paramInt1 would truncate to
      // 0 below.
      if (paramInt1 > f3)
        paramInt1 = (int)f3;
      while (f5 < f3 + 1.0F)
      {
        i = (int)(paramInt2 + (int)((paramInt3 - paramInt2) * (1.0F - 2.0F * Math.min(f5 / f3, (f3 - f5) / f3))));
        i = (int)(i * paramFloat8);
        j = f5 * f4;
        f7 = (float)Math.cos(j);
        float f8 = (float)Math.sin(j);
        f9 = f7 * (paramFloat6 - paramFloat7 / 2.0F);
        f10 = f8 * (paramFloat6 - paramFloat7 / 2.0F);
        // The first point is sent an extra time, so that its two emissions plus the one after the
        // color switch keep the vertices paired.
        if (f5 == 0.0F)
        {
          ColorUtil.setGlColorFloat(localColor, i / 255.0F);
          GL11.glVertex2f(f9, f10);
        }
        ColorUtil.setGlColorFloat(localColor, i / 255.0F);
        GL11.glVertex2f(f9, f10);
        // alternate between the two colors every (f3 / paramInt1) segments
        if (f5 % (int)(f3 / paramInt1) == 0.0F)
          if (localColor == paramColor2)
            localColor = paramColor1;
          else if (localColor == paramColor1)
            localColor = paramColor2;
        // The final point only closes the last segment, so no new segment is opened from it.
        if (f5 != f3)
        {
          ColorUtil.setGlColorFloat(localColor, i / 255.0F);
          GL11.glVertex2f(f9, f10);
        }
        f5 += 1.0F;
      }
      GL11.glEnd();
    }
    GL11.glPopMatrix();
    GL11.glDisable(2848);
  }

  public static void fillSector(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5)
  {
    // The angles here are absolute and are not normalized. If paramFloat5 is less than
    // paramFloat4, the fan is built backwards.
    float f1 = (float)Math.toRadians(paramFloat4);
    float f2 = (float)Math.toRadians(paramFloat5);
    float f3 = (float)Math.toRadians(paramFloat5 - paramFloat4);
    // 0.34906587 rad is 20°, so there is at least one triangle per 20° and never fewer than 2. For
    // example, a 90° sector needs 1.571 / 0.349 = 4.5, which rounds up to 5.
    float f4 = (float)Math.ceil(f3 / 0.34906587F);
    if (f4 < 2.0F)
      f4 = 2.0F;
    float f5 = f3 / f4;
    GL11.glPushMatrix();
    GL11.glTranslatef(paramFloat1, paramFloat2, 0.0F);
    // GL_TRIANGLE_FAN (6) centered on the translated origin, with f4 + 1 rim vertices.
    GL11.glBegin(6);
    GL11.glVertex2f(0.0F, 0.0F);
    for (float f6 = 0.0F; f6 < f4 + 1.0F; f6 += 1.0F)
    {
      float f7 = f5 * f6 + f1;
      GL11.glVertex2f((float)Math.cos(f7) * paramFloat3, (float)Math.sin(f7) * paramFloat3);
    }
    GL11.glEnd();
    GL11.glPopMatrix();
  }

  public static void drawGlowArc(Texture paramTexture, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, Color paramColor, int paramInt, float paramFloat7)
  {
    // Unlike the other arcs, there is no rotate here. Angles are applied directly in the vertex
    // math.
    float f1 = (float)Math.toRadians(paramFloat3);
    float f2 = (float)Math.toRadians(paramFloat4);
    float f3 = f2 * paramFloat5;
    float f4 = f2 / f3;
    // enforce a minimum arc length of 15
    if (f3 < 15.0F)
    {
      float f5 = 15.0F;
      f2 = f5 / paramFloat5;
      f4 = f2 / f5;
    }
    GL11.glPushMatrix();
    GL11.glTranslatef(paramFloat1, paramFloat2, 0.0F);
    GL11.glEnable(3553);
    // The texture is bound without a null check; a texture is required here.
    paramTexture.bind();
    GL11.glEnable(3042);
    GL11.glBlendFunc(770, 771);
    ColorUtil.setGlColor(paramColor, (int)(paramInt * paramFloat7));
    // Two passes, one centered at each end of the arc (start ± f2 / 2). Pass 0 steps f7 over 0 and
    // 1, pass 1 over -1 and 0, so each pass makes a single quad reaching toward the arc's middle.
    for (int i = 0; i < 2; i++)
    {
      float f6 = f1;
      if (i == 0)
        f6 = f1 - f2 / 2.0F;
      if (i == 1)
        f6 = f1 + f2 / 2.0F;
      GL11.glBegin(8);
      float f7 = 0 - i;
      while (f7 < 2 - i)
      {
        float f8 = f6 + f7 * (f4 * paramFloat6);
        float f9 = (float)Math.cos(f8);
        float f10 = (float)Math.sin(f8);
        float f11 = f9 * paramFloat5;
        float f12 = f10 * paramFloat5;
        float f13 = f9 * (paramFloat5 - paramFloat6);
        float f14 = f10 * (paramFloat5 - paramFloat6);
        GL11.glTexCoord2f(0.0F, 0.0F);
        GL11.glVertex2f(f11, f12);
        GL11.glTexCoord2f(0.0F, 1.0F);
        GL11.glVertex2f(f13, f14);
        f7 += 1.0F;
      }
      GL11.glEnd();
    }
    GL11.glPopMatrix();
  }

  public static void drawTexturedSquare(Texture paramTexture, float paramFloat1, float paramFloat2, float paramFloat3, Color paramColor, float paramFloat4)
  {
    GL11.glEnable(3553);
    paramTexture.bind();
    GL11.glEnable(3042);
    GL11.glBlendFunc(770, 771);
    // The final alpha is the color's own alpha scaled by paramFloat4.
    ColorUtil.setGlColor(paramColor, (int)(paramColor.getAlpha() * paramFloat4));
    // GL_QUADS (7): an axis-aligned square of side paramFloat3 centered on (paramFloat1,
    // paramFloat2), with texture coordinates covering the full 0..1 range.
    GL11.glBegin(7);
    GL11.glTexCoord2f(0.0F, 0.0F);
    GL11.glVertex2f(paramFloat1 - paramFloat3 / 2.0F, paramFloat2 - paramFloat3 / 2.0F);
    GL11.glTexCoord2f(1.0F, 0.0F);
    GL11.glVertex2f(paramFloat1 + paramFloat3 / 2.0F, paramFloat2 - paramFloat3 / 2.0F);
    GL11.glTexCoord2f(1.0F, 1.0F);
    GL11.glVertex2f(paramFloat1 + paramFloat3 / 2.0F, paramFloat2 + paramFloat3 / 2.0F);
    GL11.glTexCoord2f(0.0F, 1.0F);
    GL11.glVertex2f(paramFloat1 - paramFloat3 / 2.0F, paramFloat2 + paramFloat3 / 2.0F);
    GL11.glEnd();
  }

  public static void drawDashedTexturedLine(Texture paramTexture, float paramFloat1, float paramFloat2, float paramFloat3, boolean paramBoolean, float paramFloat4, float paramFloat5, float paramFloat6, float paramFloat7, Color paramColor, int paramInt1, int paramInt2, float paramFloat8)
  {
    // Always 8 segments, whatever the length. f2 is the length of each step along the local x axis
    // after the rotate and offset.
    float f1 = 8.0F;
    float f2 = paramFloat6 / f1;
    GL11.glPushMatrix();
    GL11.glTranslatef(paramFloat1, paramFloat2, 0.0F);
    GL11.glRotatef(paramFloat3, 0.0F, 0.0F, 1.0F);
    GL11.glTranslatef(paramFloat5, 0.0F, 0.0F);
    GL11.glEnable(3553);
    paramTexture.bind();
    GL11.glEnable(3042);
    GL11.glBlendFunc(770, 771);
    GL11.glBegin(8);
    float f3 = 0.0F;
    int i = 0;
    for (float f4 = 0.0F; f4 < f1 + 1.0F; f4 += 1.0F)
    {
      // toggle dash visibility each time the accumulated length reaches paramFloat4
      if (paramBoolean)
      {
        f3 += f2;
        if (f3 >= paramFloat4)
        {
          i = i != 0 ? 0 : 1;
          f3 = 0.0F;
        }
      }
      // Alpha ramps linearly from paramInt1 at the start to paramInt2 at the end, then is scaled
      // by paramFloat8. Hidden dash steps are forced to 0.
      int j = (int)(paramInt1 + (int)((paramInt2 - paramInt1) * f4 / f1));
      j = (int)(j * paramFloat8);
      if ((paramBoolean) && (i == 0))
        j = 0;
      ColorUtil.setGlColor(paramColor, j);
      float f5 = f4 * f2;
      float f6 = 0.0F - paramFloat7 / 2.0F;
      float f7 = f4 * f2;
      float f8 = 0.0F + paramFloat7 / 2.0F;
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex2f(f5, f6);
      GL11.glTexCoord2f(0.0F, 1.0F);
      GL11.glVertex2f(f7, f8);
    }
    GL11.glEnd();
    GL11.glPopMatrix();
  }

  public static void drawTexturedLineSegments(Texture paramTexture, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, Color paramColor, float paramFloat6, float paramFloat7, float paramFloat8, boolean paramBoolean)
  {
    GL11.glPushMatrix();
    if (paramTexture != null)
    {
      GL11.glEnable(3553);
      paramTexture.bind();
    }
    else
    {
      GL11.glDisable(3553);
    }
    GL11.glEnable(3042);
    if (paramBoolean)
      GL11.glBlendFunc(770, 1);
    else
      GL11.glBlendFunc(770, 771);
    // Direction from start to end, rotated by -90° to give the perpendicular, then scaled to half
    // the width. Identical endpoints leave nothing to normalize.
    Vector2f localVector2f = new Vector2f(paramFloat3 - paramFloat1, paramFloat4 - paramFloat2);
    Utils.normalize(localVector2f);
    localVector2f.set(localVector2f.y, -localVector2f.x);
    localVector2f.scale(paramFloat5 * 0.5F);
    GL11.glBegin(8);
    // Alpha is set at three points: start (paramFloat6), midpoint (paramFloat7) and end
    // (paramFloat8). The quad strip interpolates between them. Each product is cast to a byte, so
    // it should stay within 0..255.
    GL11.glColor4ub((byte)paramColor.getRed(), (byte)paramColor.getGreen(), (byte)paramColor.getBlue(), (byte)(int)(paramColor.getAlpha() * paramFloat6));
    GL11.glTexCoord2f(0.0F, 0.0F);
    GL11.glVertex2f(paramFloat1 - localVector2f.x, paramFloat2 - localVector2f.y);
    GL11.glTexCoord2f(0.0F, 1.0F);
    GL11.glVertex2f(paramFloat1 + localVector2f.x, paramFloat2 + localVector2f.y);
    GL11.glColor4ub((byte)paramColor.getRed(), (byte)paramColor.getGreen(), (byte)paramColor.getBlue(), (byte)(int)(paramColor.getAlpha() * paramFloat7));
    GL11.glTexCoord2f(0.5F, 0.0F);
    GL11.glVertex2f((paramFloat3 + paramFloat1) * 0.5F - localVector2f.x, (paramFloat4 + paramFloat2) * 0.5F - localVector2f.y);
    GL11.glTexCoord2f(0.5F, 1.0F);
    GL11.glVertex2f((paramFloat3 + paramFloat1) * 0.5F + localVector2f.x, (paramFloat4 + paramFloat2) * 0.5F + localVector2f.y);
    GL11.glColor4ub((byte)paramColor.getRed(), (byte)paramColor.getGreen(), (byte)paramColor.getBlue(), (byte)(int)(paramColor.getAlpha() * paramFloat8));
    GL11.glTexCoord2f(1.0F, 0.0F);
    GL11.glVertex2f(paramFloat3 - localVector2f.x, paramFloat4 - localVector2f.y);
    GL11.glTexCoord2f(1.0F, 1.0F);
    GL11.glVertex2f(paramFloat3 + localVector2f.x, paramFloat4 + localVector2f.y);
    GL11.glEnd();
    GL11.glPopMatrix();
  }

  public static void drawSimpleLine(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, Color paramColor, float paramFloat6, boolean paramBoolean)
  {
    GL11.glDisable(3553);
    // This line is drawn without smoothing. The hint set below has no effect while smoothing is
    // off.
    GL11.glDisable(2848);
    GL11.glHint(3154, 4354);
    GL11.glLineWidth(paramFloat5);
    GL11.glEnable(3042);
    if (paramBoolean)
      GL11.glBlendFunc(770, 1);
    else
      GL11.glBlendFunc(770, 771);
    // GL_LINES (1) with a single vertex pair draws one segment.
    GL11.glBegin(1);
    GL11.glColor4ub((byte)paramColor.getRed(), (byte)paramColor.getGreen(), (byte)paramColor.getBlue(), (byte)(int)(paramColor.getAlpha() * paramFloat6));
    GL11.glVertex2f(paramFloat1, paramFloat2);
    GL11.glVertex2f(paramFloat3, paramFloat4);
    GL11.glEnd();
  }

  public static void drawTexturedTriangle(Texture paramTexture, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, Color paramColor, float paramFloat7, float paramFloat8, float paramFloat9, boolean paramBoolean)
  {
    GL11.glPushMatrix();
    GL11.glEnable(3553);
    paramTexture.bind();
    GL11.glEnable(3042);
    if (paramBoolean)
      GL11.glBlendFunc(770, 1);
    else
      GL11.glBlendFunc(770, 771);
    Vector2f localVector2f1 = new Vector2f(paramFloat3 - paramFloat1, paramFloat4 - paramFloat2);
    Utils.normalize(localVector2f1);
    localVector2f1.set(localVector2f1.y, -localVector2f1.x);
    // Same perpendicular at both ends, but scaled separately: paramFloat5 sets the width at the
    // start and paramFloat6 at the end.
    Vector2f localVector2f2 = new Vector2f(localVector2f1);
    localVector2f1.scale(paramFloat5 * 0.5F);
    localVector2f2.scale(paramFloat6 * 0.5F);
    // The fan's center is the segment midpoint, carrying alpha paramFloat8. The first vertex is
    // repeated at the end to close the fan.
    GL11.glBegin(6);
    GL11.glColor4ub((byte)paramColor.getRed(), (byte)paramColor.getGreen(), (byte)paramColor.getBlue(), (byte)(int)(paramColor.getAlpha() * paramFloat8));
    GL11.glTexCoord2f(0.5F, 0.5F);
    GL11.glVertex2f((paramFloat3 + paramFloat1) * 0.5F, (paramFloat4 + paramFloat2) * 0.5F);
    GL11.glColor4ub((byte)paramColor.getRed(), (byte)paramColor.getGreen(), (byte)paramColor.getBlue(), (byte)(int)(paramColor.getAlpha() * paramFloat7));
    GL11.glTexCoord2f(0.0F, 0.0F);
    GL11.glVertex2f(paramFloat1 - localVector2f1.x, paramFloat2 - localVector2f1.y);
    GL11.glTexCoord2f(0.0F, 1.0F);
    GL11.glVertex2f(paramFloat1 + localVector2f1.x, paramFloat2 + localVector2f1.y);
    GL11.glColor4ub((byte)paramColor.getRed(), (byte)paramColor.getGreen(), (byte)paramColor.getBlue(), (byte)(int)(paramColor.getAlpha() * paramFloat9));
    GL11.glTexCoord2f(1.0F, 1.0F);
    GL11.glVertex2f(paramFloat3 + localVector2f2.x, paramFloat4 + localVector2f2.y);
    GL11.glTexCoord2f(1.0F, 0.0F);
    GL11.glVertex2f(paramFloat3 - localVector2f2.x, paramFloat4 - localVector2f2.y);
    GL11.glColor4ub((byte)paramColor.getRed(), (byte)paramColor.getGreen(), (byte)paramColor.getBlue(), (byte)(int)(paramColor.getAlpha() * paramFloat7));
    GL11.glTexCoord2f(0.0F, 0.0F);
    GL11.glVertex2f(paramFloat1 - localVector2f1.x, paramFloat2 - localVector2f1.y);
    GL11.glEnd();
    GL11.glPopMatrix();
  }

  public static void drawGradientQuad(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, Color paramColor, float paramFloat6, float paramFloat7, float paramFloat8)
  {
    // When the x coordinates match, the line is treated as vertical and the width is spread along
    // x. Otherwise the width is spread along y, so a diagonal gets a vertical edge only.
    int i = paramFloat1 == paramFloat3 ? 1 : 0;
    float f1 = 0.0F;
    float f2 = paramFloat5 / 2.0F;
    if (i != 0)
    {
      f1 = paramFloat5 / 2.0F;
      f2 = 0.0F;
    }
    GL11.glBegin(8);
    // With equal alphas, no midpoint is needed and a single quad is drawn.
    if ((paramFloat6 == paramFloat7) && (paramFloat8 == paramFloat7) && (paramFloat6 == paramFloat8))
    {
      byte b1 = (byte)(int)(paramFloat6 * paramColor.getAlpha());
      GL11.glColor4ub((byte)paramColor.getRed(), (byte)paramColor.getGreen(), (byte)paramColor.getBlue(), b1);
      GL11.glVertex2f(paramFloat1 - f1, paramFloat2 - f2);
      GL11.glVertex2f(paramFloat1 + f1, paramFloat2 + f2);
      byte b3 = (byte)(int)(paramFloat8 * paramColor.getAlpha());
      GL11.glColor4ub((byte)paramColor.getRed(), (byte)paramColor.getGreen(), (byte)paramColor.getBlue(), b3);
      GL11.glVertex2f(paramFloat3 - f1, paramFloat4 - f2);
      GL11.glVertex2f(paramFloat3 + f1, paramFloat4 + f2);
    }
    else
    {
      byte b2 = (byte)(int)(paramFloat6 * paramColor.getAlpha());
      GL11.glColor4ub((byte)paramColor.getRed(), (byte)paramColor.getGreen(), (byte)paramColor.getBlue(), b2);
      GL11.glVertex2f(paramFloat1 - f1, paramFloat2 - f2);
      GL11.glVertex2f(paramFloat1 + f1, paramFloat2 + f2);
      b2 = (byte)(int)(paramFloat7 * paramColor.getAlpha());
      GL11.glColor4ub((byte)paramColor.getRed(), (byte)paramColor.getGreen(), (byte)paramColor.getBlue(), b2);
      GL11.glVertex2f(paramFloat1 - f1 + (paramFloat3 - paramFloat1) / 2.0F, paramFloat2 - f2 + (paramFloat4 - paramFloat2) / 2.0F);
      GL11.glVertex2f(paramFloat1 + f1 + (paramFloat3 - paramFloat1) / 2.0F, paramFloat2 + f2 + (paramFloat4 - paramFloat2) / 2.0F);
      b2 = (byte)(int)(paramFloat8 * paramColor.getAlpha());
      GL11.glColor4ub((byte)paramColor.getRed(), (byte)paramColor.getGreen(), (byte)paramColor.getBlue(), b2);
      GL11.glVertex2f(paramFloat3 - f1, paramFloat4 - f2);
      GL11.glVertex2f(paramFloat3 + f1, paramFloat4 + f2);
    }
    GL11.glEnd();
  }

  public static void drawTwoToneQuad(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, Color paramColor1, Color paramColor2, float paramFloat7, float paramFloat8, float paramFloat9)
  {
    // Both calls share the same endpoints and alphas. The second, with width paramFloat6 and
    // paramColor2, is drawn over the first.
    drawGradientQuad(paramFloat1, paramFloat2, paramFloat3, paramFloat4, paramFloat5, paramColor1, paramFloat7, paramFloat8, paramFloat9);
    drawGradientQuad(paramFloat1, paramFloat2, paramFloat3, paramFloat4, paramFloat6, paramColor2, paramFloat7, paramFloat8, paramFloat9);
  }

  public static void drawGradientBar(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, Color paramColor, int paramInt1, int paramInt2, float paramFloat6)
  {
    float f1 = 10.0F;
    // Segments are at most 10 units long. For example, a length of 25 gives 3 segments of 8.33.
    float f2 = (float)Math.ceil(paramFloat4 / f1);
    float f3 = paramFloat4 / f2;
    GL11.glPushMatrix();
    GL11.glTranslatef(paramFloat1, paramFloat2, 0.0F);
    GL11.glRotatef(paramFloat3, 0.0F, 0.0F, 1.0F);
    GL11.glDisable(3553);
    GL11.glEnable(3042);
    GL11.glBlendFunc(770, 1);
    GL11.glBegin(8);
    for (float f4 = 0.0F; f4 < f2 + 1.0F; f4 += 1.0F)
    {
      // Peaks at paramInt2 at the bar's middle and falls to paramInt1 at both ends. This bar
      // always blends additively (770, 1).
      int i = (int)((1.0F - Math.abs(f2 / 2.0F - f4) / (f2 / 2.0F)) * (paramInt2 - paramInt1) + paramInt1);
      i = (int)(i * paramFloat6);
      ColorUtil.setGlColor(paramColor, i);
      float f5 = f4 * f3;
      float f6 = 0.0F - paramFloat5 / 2.0F;
      float f7 = f4 * f3;
      float f8 = 0.0F + paramFloat5 / 2.0F;
      GL11.glVertex2f(f5, f6);
      GL11.glVertex2f(f7, f8);
    }
    GL11.glEnd();
    GL11.glPopMatrix();
  }

  public static void drawFunctionBar(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, Color paramColor, AlphaFunction paramAlphaFunction, float paramFloat6)
  {
    float f1 = 10.0F;
    float f2 = (float)Math.ceil(paramFloat4 / f1);
    float f3 = paramFloat4 / f2;
    GL11.glPushMatrix();
    GL11.glTranslatef(paramFloat1, paramFloat2, 0.0F);
    GL11.glRotatef(paramFloat3, 0.0F, 0.0F, 1.0F);
    GL11.glDisable(3553);
    GL11.glEnable(3042);
    GL11.glBlendFunc(770, 771);
    GL11.glBegin(8);
    for (float f4 = 0.0F; f4 < f2 + 1.0F; f4 += 1.0F)
    {
      float f5 = (float)Math.sin(Math.toRadians(paramFloat3));
      // The alpha function returns a value that is scaled to 0..255, then scaled by paramFloat6.
      int i = (int)(255.0F * paramAlphaFunction.sample(paramFloat1 + f4 * f3 * (float)Math.cos(Math.toRadians(paramFloat3)), paramFloat2 + f4 * f3 * f5));
      i = (int)(i * paramFloat6);
      ColorUtil.setGlColor(paramColor, i);
      float f6 = f4 * f3;
      float f7 = 0.0F - paramFloat5 / 2.0F;
      float f8 = f4 * f3;
      float f9 = 0.0F + paramFloat5 / 2.0F;
      GL11.glVertex2f(f6, f7);
      GL11.glVertex2f(f8, f9);
    }
    GL11.glEnd();
    GL11.glPopMatrix();
  }

  public static void drawTwoColorBar(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, Color paramColor1, Color paramColor2, float paramFloat7, boolean paramBoolean)
  {
    // A solid underlay is drawn first, then a gradient overlay on top with its own width
    // paramFloat6. The order sets which layer shows on top.
    drawTexturedLineSegments(Textures.solid, paramFloat1, paramFloat2, paramFloat3, paramFloat4, paramFloat5, paramColor1, paramFloat7, paramFloat7, paramFloat7, paramBoolean);
    drawTexturedLineSegments(Textures.gradient, paramFloat1, paramFloat2, paramFloat3, paramFloat4, paramFloat6, paramColor2, paramFloat7, paramFloat7, paramFloat7, paramBoolean);
  }

  public static void drawTexturedLine(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, Color paramColor, float paramFloat6, float paramFloat7, float paramFloat8, boolean paramBoolean)
  {
    drawTexturedLineSegments(Textures.solid, paramFloat1, paramFloat2, paramFloat3, paramFloat4, paramFloat5, paramColor, paramFloat6, paramFloat7, paramFloat8, paramBoolean);
  }

  public static abstract interface AlphaFunction
  {
    public abstract float sample(float paramFloat1, float paramFloat2);
  }
}
