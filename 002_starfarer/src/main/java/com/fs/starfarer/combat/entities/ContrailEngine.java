/*
 * Keeps a set of ribbon trails keyed by caller ids and draws each one as a textured quad strip.
 * Callers create a trail with addContrail and feed it positions through addNode. advance ages,
 * resizes, moves and trims the nodes, and render or renderContrails draws them. Each trail's node
 * list grows at its young end and is trimmed from its old end once its two oldest nodes have
 * expired. The latest fed position is kept as a head that closes the strip. fadeContrail marks a
 * trail as fading, and advance drops a fading trail once it has fewer than two nodes.
 */
package com.fs.starfarer.combat.entities;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class ContrailEngine {
    private static final float nodeSpacing = 0.5F;
    private static final float maxLength = 50.0F;
    /**
     * Trails by caller-supplied id. Adding with an id already present replaces the earlier trail.
     * An unknown id makes fadeContrail, extendContrail and addNode return without doing anything.
     */
    private Map<Object, Contrail>  contrails = new HashMap<Object, Contrail>();

    /**
     * Builds a trail with no nodes, so nothing is drawn until addNode has been called at least
     * twice. maxAge becomes each node's lifetime, and nodeSpacingMin becomes the minimum gap for
     * the third and later nodes. growthAmount is only read in WIDEN mode.
     */
    public void addContrail(Object contrailId, Color color, float width, float maxAge, float nodeSpacingMin, float bendThreshold, float growthAmount, ContrailWidthMode widthMode, EngineSlot.BlendMode blendMode) {
        Contrail contrail = new Contrail();
        contrail.key = contrailId;
        contrail.texture = TextureLoader.load("graphics/fx/contrail64b.png");

        contrail.blendMode = blendMode;
        contrail.color = color;

        contrail.baseWidth = width;

        contrail.nodeSpacing = nodeSpacingMin;
        contrail.maxAge = maxAge;
        contrail.bendThreshold = bendThreshold;

        contrail.widthMode = widthMode;
        contrail.widenAmount = growthAmount;
        contrails.put(contrailId, contrail);
    }

    /**
     * Fading makes nodes age faster and stop moving in advance, and lets advance discard the
     * trail. It also adds one extrapolated closing node.
     */
    public void fadeContrail(Object contrailId) {
        Contrail contrail = contrails.get(contrailId);
        if (contrail == null) return;

        contrail.fading = true;
        extendContrail(contrailId);
    }

    /**
     * Adds a node 20 units past the newest node, with alpha 0, continuing along the last segment.
     * At least two nodes are needed, because the newest node's direction is only set once a later
     * node is appended, so the second-to-last node's direction is that segment. Example: newest at
     * (100,0) with segment direction (1,0) gives (120,0). The call goes through addNode, so it is
     * dropped if the node spacing exceeds 20.
     */
    public void extendContrail(Object contrailId) {
        Contrail contrail = contrails.get(contrailId);
        if (contrail == null) return;

        if (contrail.nodes.size() >= 2) {
            ContrailNode last = contrail.nodes.get(contrail.nodes.size() - 1);
            ContrailNode prev = contrail.nodes.get(contrail.nodes.size() - 2);

            Vector2f linearExtension = new Vector2f(prev.direction);
            float linearExtLength = 20.0F;
            linearExtension.scale(linearExtLength);
            Vector2f.add(linearExtension,
                    last.position, linearExtension);

            addNode(contrail.key, linearExtension,
                    last.velocity, 0.0F);
        }
    }

    public boolean hasContrail(Object contrailId) {
        if (contrails.get(contrailId) != null) {
            return true;
        }
        return false;
    }

    /**
     * The head is set before the spacing check below, so the drawn strip still reaches pos even
     * when no node is appended.
     */
    public void addNode(Object contrailId, Vector2f pos, Vector2f vel, float alpha) {
        Contrail contrail = contrails.get(contrailId);
        if (contrail == null) return;
        contrail.head = new Vector2f(pos);

        ContrailNode node = new ContrailNode();
        node.position = new Vector2f(pos);
        node.width = contrail.baseWidth;
        node.baseWidth = contrail.baseWidth;
        node.alpha = alpha;
        // The vector is stored as given, not copied, so the in-place scaling in advance acts on
        // the caller's vector too.
        node.velocity = vel;
        node.lifetime = contrail.maxAge;

        // The first node is placed with no direction and no length.
        if (contrail.nodes.isEmpty()) {
            // There is no segment yet to take a normal from, so a fixed upward normal is used, and
            // alpha is forced to 0 so the strip starts transparent.
            node.normal = new Vector2f(0.0F, 1.0F);
            node.alpha = 0.0F;
            node.length = 0.0F;
            node.textureCoord = 0.0F;
            contrail.appendNode(node);

        // The second node is a special case.
        // Since we don't have a third node to draw a curve between,
        // just make a straight line between the two first nodes.
        } else if (contrail.nodes.size() == 1) {
            ContrailNode prevNode = contrail.nodes.get(contrail.nodes.size() - 1);
            Vector2f dir = Vector2f.sub(pos, prevNode.position, new Vector2f());
            node.length = dir.length();
            Utils.normalize(dir);
            Vector2f normal = Utils.getPerpendicular(dir);
            // The earlier node's direction points toward this node; extendContrail later reads it.
            prevNode.direction = dir;
            node.normal = normal;
            // The texture coordinate grows by 1 per 256 units of trail length, so the texture
            // repeats along the trail. For example, a 64-unit segment adds 0.25.
            node.textureCoord = (prevNode.textureCoord + node.length / 256.0F);
            
            contrail.appendNode(node);

        // From the third node onwards, nodes closer than the contrail's
        // node spacing to the previous node are skipped.
        } else {
            ContrailNode prev = contrail.nodes.get(contrail.nodes.size() - 1);
            ContrailNode antePrev = contrail.nodes.get(contrail.nodes.size() - 2);

            // Calculate a point at the same distance from the previous point,
            // continuing along the direction of the segment before it
            float lengthToLastNode = Utils.getDistance(prev.position, pos);
            // Example: with a spacing of 5, a point 3 units from the newest node adds no node,
            // though the head has already moved to it.
            if (lengthToLastNode < contrail.nodeSpacing) return;

            Vector2f desired = new Vector2f(prev.position);
            desired.x += lengthToLastNode * antePrev.direction.x;
            desired.y += lengthToLastNode * antePrev.direction.y;

            if (!(Utils.getDistance(antePrev.position, prev.position) > contrail.bendThreshold)) {
                Utils.getDistance(desired, node.position);
            }

            // The normal comes from the segment between the newest node and pos.
            Vector2f dir = Vector2f.sub(node.position, prev.position, new Vector2f());
            node.length = dir.length();
            Utils.normalize(dir);
            Vector2f normal = Utils.getPerpendicular(dir);
            prev.direction = dir;
            node.normal = normal;
            node.textureCoord = (prev.textureCoord + node.length / 256.0F);

            contrail.appendNode(node);
        }
    }


    /**
     * Trails to drop are collected first and removed after the loop, because removing from a
     * HashMap while iterating its values would fail.
     */
    public void advance(float amount) {
        List toRemove = new ArrayList();
        for (Contrail contrail : contrails.values()) {

            float mult = amount * 0.25F;
            float ti = mult * contrail.nodes.size() + amount;

            float incFactor = 1.0F;
            for (ContrailNode node : contrail.nodes) {
                node.age += amount;
                if (contrail.fading) {
                    // A fading trail ages 4/3 as fast: with amount 0.03, a node gains 0.04 per
                    // call. Age is then clamped so that progress stays between 0 and 1 for a
                    // positive lifetime.
                    node.age += amount / 3.0F;
                }
                if (node.age > node.lifetime) {
                    node.age = node.lifetime;
                }
                node.progress = (node.age / node.lifetime);

                if (contrail.widthMode == ContrailWidthMode.WIDEN) {
                    // Example: widenAmount 2 gives twice the base width at progress 0.5 and three
                    // times at end of life.
                    float expandedAmount = node.progress * contrail.widenAmount + 1.0F; // Could go negative if widenAmount starts -ve
                    node.width = node.baseWidth * expandedAmount;

                } else if (contrail.widthMode == ContrailWidthMode.NARROW) {
                    // Narrow the contrail
                    float narrowedAmount = 0.25F + (1 - node.progress) * 0.75F;
                    // Shrinks linearly from the full base width at progress 0 to a quarter at
                    // progress 1; at 0.5 it is 0.625 of the base. CONSTANT mode leaves the width
                    // unchanged.
                    node.width = node.baseWidth * narrowedAmount;
                }

                if (!contrail.fading) {
                    // The scaling is applied in place on every call, so the slowdown compounds,
                    // and it stops the node for good once progress reaches 1. Nodes of a fading
                    // trail skip this block and do not move.
                    node.velocity.scale(1.0F - node.progress);

                    node.position.x += node.velocity.x * amount;
                    node.position.y += node.velocity.y * amount;
                    float fadedAlpha = (1.0F - node.progress * 0.9F);
                }

                ti -= mult;
                incFactor += 1.0F;
            }

            // Removes oldest nodes while the two oldest have both expired, always keeping at least
            // one. When trimOldest stops, it also makes the oldest remaining node transparent.
            if (contrail.nodes.size() >= 2) {
                do {
                    if (contrail.nodes.size() < 2) break;
                } while(contrail.trimOldest());
            } else if (contrail.fading) {
                toRemove.add(contrail.key);
            }
        }

        for (Object key : toRemove) {
            contrails.remove(key);
        }
    }

    public void render() {
        renderContrails(1.0f);
    }

    /**
     * Draws each trail with more than one node as one quad strip, with two vertices per node at
     * half the width either side along its normal and alpha scaled by mult. The blend function is
     * set per trail: GLOW trails blend additively so they brighten what is behind them, and the
     * others use ordinary alpha blending.
     */
    public void renderContrails(float mult) {
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);

        int nodes = 0;
        for (Contrail contrail : contrails.values()) {
            if (contrail.blendMode == EngineSlot.BlendMode.GLOW) {
                GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            } else {
                GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            }

            nodes += contrail.nodes.size();

            if (contrail.nodes.size() > 1) {
                contrail.texture.bind();
                GL11.glBegin(GL11.GL_QUAD_STRIP);

                ContrailNode lastNode = null;
                for (ContrailNode node : contrail.nodes) {
                    // Fade-in window in progress units, 0.05 time units of life, capped at half
                    // the lifetime. Example: lifetime 1 gives 0.05. A node at progress 0.02 gets
                    // alphaMult 0.2, and one at 0.5 gets 0.5 / 0.95, about 0.53, which falls to 0
                    // at end of life.
                    float lastProgressMax = 0.05F / node.lifetime;
                    if (lastProgressMax > 0.5F) lastProgressMax = 0.5F;
                    float alphaMult;
                    if (node.progress < lastProgressMax) {
                        alphaMult = node.progress * 10.0F;
                    } else {
                        alphaMult = (1.0F - node.progress) / (1.0F - lastProgressMax);
                    }

                    ColorUtil.setGlColor(contrail.color,
                            (int)(contrail.color.getAlpha() * node.alpha * (alphaMult * mult)));

                    // Samples the texture across the width from 0.01 to 0.99 rather than from 0 to
                    // 1.
                    GL11.glTexCoord2f(node.textureCoord, 0.01F);
                    GL11.glVertex2f(node.position.x - node.normal.x * node.width / 2.0F,
                                    node.position.y - node.normal.y * node.width / 2.0F);

                    GL11.glTexCoord2f(node.textureCoord, 0.99F);
                    GL11.glVertex2f(node.position.x + node.normal.x * node.width / 2.0F,
                                    node.position.y + node.normal.y * node.width / 2.0F);

                    lastNode = node;
                }

                // Closes the strip at the last position passed to addNode. It uses a fully
                // transparent vertex pair at half the last node's width, with that node's normal
                // and texture coordinate, so the trail tapers off toward the emitter between
                // accepted nodes.
                if (contrail.head != null && lastNode != null) {
                    ColorUtil.glColor(contrail.color, 0.0F);
                    GL11.glTexCoord2f(lastNode.textureCoord, 0.01F);
                    GL11.glVertex2f(contrail.head.x - lastNode.normal.x * lastNode.width / 4.0F,
                                    contrail.head.y - lastNode.normal.y * lastNode.width / 4.0F);

                    GL11.glTexCoord2f(lastNode.textureCoord, 0.99F);
                    GL11.glVertex2f(contrail.head.x + lastNode.normal.x * lastNode.width / 4.0F,
                                    contrail.head.y + lastNode.normal.y * lastNode.width / 4.0F);
                }

                GL11.glEnd();
            }
        }
    }

    /**
     * Per-trail settings, nodes ordered from oldest to newest, and the running sum of segment
     * lengths.
     */
    private class Contrail {
        public Object key;
        public boolean fading = false;
        public List<ContrailNode> nodes = new LinkedList<ContrailNode>();
        public float totalLength = 0.0F;
        public Texture texture;
        public Vector2f head;
        public Color color;
        public float baseWidth;
        public float maxAge;
        public float nodeSpacing;
        public float bendThreshold;
        public float widenAmount;
        public ContrailWidthMode widthMode;
        public EngineSlot.BlendMode blendMode;

        public void appendNode(ContrailNode node) {
            this.totalLength += node.length;
            this.nodes.add(node);
        }

        /**
         * Only called while there are at least two nodes. It removes the oldest node once both it
         * and the next node have reached their lifetime, and returns true so the caller tries
         * again. The removed segment's length is stored on the new oldest node, so it is
         * subtracted from the total and zeroed, since nothing lies before that node any more.
         */
        public boolean trimOldest()
        {
            ContrailNode topNode = this.nodes.get(0);
            ContrailNode lowerNode = this.nodes.get(1);
            if ((topNode.age >= topNode.lifetime) &&
                (lowerNode.age >= lowerNode.lifetime)) {
                this.nodes.remove(0);

                // update the total length
                this.totalLength -= lowerNode.length;
                lowerNode.length = 0.0F;

                return true;
            }
            // The oldest node is made transparent, so the strip fades in from its old end.
            topNode.alpha = 0.0F;

            return false;
        }
    }

    /**
     * direction is the unit vector toward the next node and is null on the newest node. normal is
     * perpendicular to the segment arriving at this node, and length is that segment's length.
     */
    private class ContrailNode {
        public Vector2f position;
        public Vector2f direction;
        public Vector2f normal;
        public Vector2f velocity;
        public float width;
        public float lifetime = 3.0F;
        public float age = 0.0F;
        public float baseWidth;
        public float alpha;
        public float progress = 0.0F;
        public float length;
        public float textureCoord = 0.0F;
    }

    /**
     * How advance changes node width with age: WIDEN grows it by widenAmount times the base over
     * the lifetime, NARROW shrinks it to a quarter, and CONSTANT keeps the base width.
     */
    public enum ContrailWidthMode
            implements DoNotObfuscate
    {
        WIDEN, NARROW, CONSTANT;
    }

    public static void main(String[] args) {
        ContrailEngine engine = new ContrailEngine();

        Object key = new Object();
        System.out.println("here");
    }
}
