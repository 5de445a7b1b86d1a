/*
 * Tests a Processing fireworks sketch without a window. sketch() builds it drawing off screen with
 * a fixed random seed, draw() steps frames, and the tests check the fires[] array, the next-free
 * index i, the score total and drawn pixels. add() and hits() place still fires by hand so the hit
 * rules can be tested one at a time.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import processing.awt.PGraphicsJava2D;
import processing.core.PSurfaceNone;

public class real_firework_Test {

  static {
    // Set in a static initializer so it is in place before any AWT class loads in these tests.
    System.setProperty("java.awt.headless", "true");
  }

  // The sketch drawing off screen, after its own setup().
  static real_firework sketch () {
    // The instance initializer gives the sketch a 1920x1080 Java2D graphics and a windowless
    // surface, then begins a draw, so setup() and draw() can render into g.
    real_firework p = new real_firework() {
      {
        g = new PGraphicsJava2D();
        g.setParent(this);
        g.setPrimary(false);
        g.setSize(1920, 1080);
        surface = new PSurfaceNone(g);
        g.beginDraw();
      }
    };
    // Seeded before setup(), so any random values setup() picks repeat on every run.
    p.randomSeed(0);
    p.setup();
    return p;
  }

  static void draw (real_firework p, int frames) {
    for (int f = 0; f < frames; f++) {
      p.draw();
    }
  }

  // A still fire at the end of fires[].
  static real_firework.fire add (real_firework p, int par, float x, int exploded) {
    // From the argument order checked in move_removes_1_percent_of_speed_either_way, this fire
    // sits at (x, 500) with zero speed and white colour. The post-increment returns it and leaves
    // i on the next free slot.
    p.fires[p.i] = p.new fire(par, p.i, x, 500, 12, 0, 0, 255, 255, 255, exploded);
    return p.fires[p.i++];
  }

  @Test
  public void start_shows_three_cyan_rockets_and_count_0 () throws Exception {
    real_firework p = sketch();
    java.lang.reflect.Field rate = PSurfaceNone.class.getDeclaredField("frameRateTarget");
    rate.setAccessible(true);
    assertEquals(60, rate.getFloat(p.getSurface()), 0);
    // settings() is called directly here, so the flag PApplet sets around it is turned on by
    // reflection first.
    java.lang.reflect.Field inside = processing.core.PApplet.class.getDeclaredField("insideSettings");
    inside.setAccessible(true);
    inside.setBoolean(p, true);
    p.settings();
    assertTrue(p.sketchFullScreen());
    assertEquals(3, p.i);
    float[] xs = {1000, 700, 1300};
    for (int k = 0; k < 3; k++) {
      real_firework.fire f = p.fires[k];
      assertEquals(k, f.me);
      assertEquals(xs[k], f.x, 0);
      assertEquals(700, f.y, 0);
      assertEquals(-8, f.dy, 0);
      assertTrue(f.clr1 == 0 && f.clr2 == 200 && f.clr3 == 200);
    }
    draw(p, 2);
    assertEquals(0, p.total);
    assertEquals(0xff000000, p.g.get(1000, 691));
    boolean text = false;
    // Row 190 is scanned for any white pixel, which shows the count text was drawn.
    for (int x = 100; x < 130; x++) {
      text |= p.g.get(x, 190) == 0xffffffff;
    }
    assertTrue(text);
  }

  @Test
  public void rocket_rises_60_frames_then_bursts_once_into_20_sparks () {
    real_firework p = sketch();
    draw(p, 59);
    assertEquals(3, p.i);
    // Speed falls 1% per frame, so after 59 frames dy is -8 * 0.99^59, about -4.42.
    assertEquals(-8 * Math.pow(.99, 59), p.fires[0].dy, 1e-3);
    p.draw();
    // Each of the three rockets adds 20 sparks, so 3 + 60 = 63.
    assertEquals(63, p.i);
    for (int k = 0; k < 60; k++) {
      real_firework.fire s = p.fires[3 + k];
      // Sparks 3..22 belong to rocket 0, 23..42 to rocket 1 and 43..62 to rocket 2.
      assertEquals(k / 20, s.par);
      assertEquals(3 + k, s.me);
      assertEquals(1, s.exploded);
    }
    draw(p, 60);
    // Each scored hit adds 20 more sparks.
    assertEquals(63 + 20 * p.total, p.i);
    for (int k = 3; k < 63; k++) {
      assertEquals(0, p.fires[k].fire_life, 0);
    }
  }

  @Test
  public void click_launches_a_light_rocket_that_bursts () {
    real_firework p = sketch();
    p.mouseX = 200;
    p.mouseY = 900;
    p.mousePressed();
    real_firework.fire f = p.fires[3];
    assertEquals(4, p.i);
    assertTrue(f.x == 200 && f.y == 900 && f.par == -1 && f.me == 3 && f.exploded == 0);
    for (float c : new float[] {f.clr1, f.clr2, f.clr3}) {
      assertTrue(c >= 150 && c <= 255);
    }
    draw(p, 60);
    // Three opening rockets and the click rocket burst, so 4 + 80 = 84. The last spark's parent is
    // the click rocket, index 3.
    assertEquals(84, p.i);
    assertEquals(3, p.fires[83].par);
  }

  @Test
  public void sparks_of_two_opening_rockets_meeting_score_a_hit () {
    real_firework p = sketch();
    draw(p, 60);
    real_firework.fire a = p.fires[3], b = p.fires[23];
    assertTrue(a.par == 0 && b.par == 1);
    b.x = 1700;
    a.x = 1703;
    a.y = b.y = 100;
    a.dx = a.dy = b.dx = b.dy = 0;
    p.draw();
    assertEquals(1, p.total);
    assertEquals(0, a.fire_life + b.fire_life, 0);
    // The hit adds 20 sparks at 63..82 with parent 3, the index of a, and exploded 2.
    assertEquals(83, p.i);
    assertEquals(3, p.fires[63].par);
    assertEquals(2, p.fires[63].exploded);
    // b is dead and no longer drawn: a live spark of another parent on it is no hit.
    real_firework.fire c = p.fires[4];
    c.x = b.x = 500;
    c.y = b.y = 500;
    c.dx = c.dy = 0;
    p.draw();
    assertEquals(1, p.total);
  }

  @Test
  public void move_removes_1_percent_of_speed_either_way () {
    real_firework p = sketch();
    real_firework.fire f = p.new fire(-1, 0, 0, 0, 12, 10, -8, 0, 0, 0, 0);
    f.move();
    assertEquals(9.9, f.dx, 1e-5);
    assertEquals(-7.92, f.dy, 1e-5);
    f.dx = -10;
    f.move();
    assertEquals(-9.9, f.dx, 1e-5);
  }

  @Test
  public void alpha_is_half_at_half_life () {
    real_firework p = sketch();
    real_firework.fire f = p.fires[0];
    f.fire_life = 30;
    f.display();
    // With fire_life 30, fill alpha is 255 * 30 / 60 = 127.5, stored as 127.
    assertEquals(127, p.g.fillColor >>> 24);
    assertEquals(100, p.g.strokeColor >>> 24);
  }

  @Test
  public void only_a_live_unexploded_rocket_bursts () {
    real_firework p = sketch();
    p.fires[0].exploded = 1;
    p.fires[1].fire_life = 0;
    draw(p, 60);
    // Only rocket 2 can burst, giving 3 + 20 = 23.
    assertEquals(23, p.i);
    assertEquals(2, p.fires[3].par);
  }

  // Two still fires, the second at x and as far off on the diagonal, with the given parents and generations: the hits counted.
  static int hits (int par_b, float x, int exploded_a, int exploded_b) {
    real_firework p = sketch();
    p.i = 0;
    add(p, 0, 500, exploded_a);
    // The first fire is at (500, 500) and the second at (x, 1000 - x). With x = 497, both axes are
    // 3 px apart; with 496, they are 4 px apart.
    add(p, par_b, x, exploded_b).y = 1000 - x;
    p.draw();
    return p.total;
  }

  @Test
  public void a_hit_needs_3_px_different_parents_and_generation_2 () {
    assertEquals(1, hits(1, 497, 2, 2));
    assertEquals(0, hits(1, 496, 2, 2));
    assertEquals(0, hits(0, 500, 2, 2));
    assertEquals(0, hits(1, 500, 3, 2));
    assertEquals(0, hits(1, 500, 2, 3));
  }

  @Test
  public void one_hit_per_fire_per_frame () {
    real_firework p = sketch();
    p.i = 0;
    add(p, 0, 500, 2);
    add(p, 1, 500, 2);
    // Three fires meet at one point, but only one hit is scored, and the third fire keeps its
    // life.
    real_firework.fire c = add(p, 2, 500, 2);
    p.draw();
    assertEquals(1, p.total);
    assertTrue(c.fire_life > 0);
  }
}
