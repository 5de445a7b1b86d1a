/*
 * A Processing sketch that launches rockets from three fixed points and on each mouse press, moves
 * and fades them every frame, and bursts a rocket into 20 sparks when its life runs out or when it
 * meets a live fire from another parent. All fires sit in one array, and the shared counter i
 * marks the next free slot for setup, mousePressed and firework. Hits are counted in total, which
 * is drawn on screen.
 */
import processing.core.PApplet;

public class real_firework extends PApplet {

  float gravity = 0;
  float drag = .01f;
  /**
   * Frames a fire stays live, and the divisor of the fade ratio fire_life / life.
   */
  float life = 60;
  int total = 0;

  public void mousePressed () {
    fires[i] = new fire(-1, i, mouseX, mouseY, 12, 0, -8, random(150, 255), random(150, 255), random(150, 255), 0);    
    i++;
  }

  class fire {

    float x;
    float y;
    float r;
    float dx;
    float dy;
    float clr1;
    float clr2;
    float clr3;
    float fire_life;
    int exploded;
    int par; // parent id; fires sharing a parent don't collide
    int me; // array position


    fire (int PAR, int ME, float X, float Y, float R, float DX, float DY, float CLR1, float CLR2, float CLR3, int EXP) {
      fire_life = life;
      x = X;
      y = Y;
      r = R;
      dx = DX;
      dy = DY;
      clr1 = CLR1;
      clr2 = CLR2;
      clr3 = CLR3;
      par = PAR;
      me = ME;
      exploded = EXP;
    }


    public void move () {
      // With gravity 0, dy loses 1% per frame: -8 becomes -7.92.
      dy += gravity - drag * dy;
      if (dx > 0) {
        dx -= drag * dx;
      } else {    
        dx += drag * -dx;
      }
      x += dx;
      y += dy;
      // Stops at 0 so draw can catch the exact frame life ends.
      if (fire_life > 0) {
        fire_life--;
      }
    }

    public void display() {      
      // Alpha falls linearly from 255 to 0; stroke starts 70% toward white, e.g. colour 0 gives
      // 178.5.
      fill(clr1, clr2, clr3, 255 * fire_life / life);
      stroke(
        clr1 + .7f * ((255-clr1) * fire_life / life), 
        clr2 + .7f * ((255-clr2) * fire_life / life), 
        clr3 + .7f * ((255-clr3) * fire_life / life), 
        200 * fire_life / life
        );
      strokeWeight(6);
      // Streak is four frames of motion long.
      line(x, y, x+4*dx, y+4*dy);
    }

    public void firework () {    
      int num_fire = 20;
      // The angle steps by PI/10, and j = 20 reaches 2 PI, so 20 sparks ring the burst at speed
      // about 3 plus jitter.
      for (int j = 1; j <= num_fire; j ++) {
        // Sparks take slots i onward, and par = me keeps siblings from hitting each other.
        fires[i+j-1] = new fire(
        me, 
        i+j-1, 
        x, 
        y, 
        r-2, 
        3*cos((float)j / (num_fire/2) * PI) + random(-1.5f, 1.5f), 
        3*sin((float)j / (num_fire/2) * PI) + random(-1.5f, 1.5f), 
        clr1, 
        clr2, 
        clr3, 
        exploded + 1
          );     
      }

      i += num_fire;

      fill(clr1, clr2, clr3, 200);
      stroke(clr1, clr2, clr3, 100);
      ellipse(x, y, 130, 130);    
      clr1 = 0;
      clr2 = 0;
      clr3 = 0;
    }
  }

  fire[] fires = new fire[1000000];
  int i;
  int count = 0;
  int y = 500;

  public void settings () {
    fullScreen();
  }

  public void setup () {  
    background(0);
    frameRate(60);
    fires[0] = new fire(-1, 0, 1000, 700, 12, 0, -8, 0, 200, 200, 0);
    fires[1] = new fire(-1, 1, 700, 700, 12, 0, -8, 0, 200, 200, 0);
    fires[2] = new fire(-1, 2, 1300, 700, 12, 0, -8, 0, 200, 200, 0);
    i = 3;
  }

  public void draw () {  
    background(0);
    fill(255); 
    textSize(30);
    text(total, 100, 200);
    for (int j = 0; j < i; j++) {
      if (fires[j].fire_life > 0) {
        fires[j].move();
        fires[j].display ();

        // Only generation 0 bursts on timeout; sparks just fade.
        if (fires[j].exploded == 0 && fires[j].fire_life == 0) {
          fires[j].firework();
        } 
      }

      // Rechecked because move may have just ended this fire.
      if (fires[j].fire_life > 0) {
        for (int k = j+1; k < i; k++) {
          // A hit needs both fires live, within 3 px, different parents and generation at most 2. Only
          // fires[j] bursts, and the break allows one hit per j per frame.
          if (fires[k].fire_life > 0 && abs(fires[j].x - fires[k].x) <= 3 && abs(fires[j].y - fires[k].y) <= 3 && fires[j].par != fires[k].par && fires[j].exploded <= 2 && fires[k].exploded <= 2) {
            fires[j].fire_life = 0;
            fires[k].fire_life = 0;
            fires[j].firework();
            total++;
            break;
          }
        }
      }
    }
  }
  static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "real_firework" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
