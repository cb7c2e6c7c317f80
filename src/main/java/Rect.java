/**
 * Axis-aligned rectangle used both as a box (point containment, nearest corner) and as an obstacle
 * for segment crossing tests. intersectsSegment stores the segment, its slope and intercept scaled
 * by 1000 in fields, and then crossesEdge reads them for each edge and leaves the last hit point
 * in hitX and hitY. crosses applies this to the line between two sprites, as used for
 * line-of-sight blocking.
 */
public class Rect {
public int left;
public int top;
public int right;
public int bottom;
public int width;
public int height;
public int centerX;
public int centerY;
public int nearestX;
public int nearestY;
public int lineFlag = 0;
public int layer = 0;
public int x1;
public int x2;
public int y1;
public int y2;
public int slope;
public int intercept;
public int hitX;
public int hitY;

  public Rect(int x, int y, int width, int height) {
    this.top = y;
    this.left = x;
    this.bottom = this.top + height;
    this.right = this.left + width;
    this.height = height;
    this.width = width;
    this.centerX = this.left + width / 2;
    // The center point sits one third down, not halfway; a height of 30 gives top+10.
    this.centerY = this.top + height / 3;
  }

  public Rect(int left, int top, int right, int bottom, int lineFlag) {
    this.top = top;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
    this.height = bottom - top;
    this.width = right - left;
    this.lineFlag = lineFlag;
  }

  public boolean contains(int x, int y) {
    // Half-open bounds: points on the right or bottom edge are outside.
    return x >= this.left && x < this.right && y >= this.top && y < this.bottom;
  }

  /**
   * Returns the squared distance to the nearest corner and stores a point 5 units inside that
   * corner in nearestX and nearestY; ties keep the earlier corner. For a 100 by 50 box at 0,0 and
   * point (90,45), bottom-right wins with 125, giving (95,45).
   */
  public int nearestCornerDist(int x, int y) {
    int minDist = -9999;
    int r = -9999;
    int dx1 = this.left - x;
    int d1 = dx1 * dx1;
    int dy1 = this.top - y;
    int d2 = dy1 * dy1;
    int dx2 = this.right - x;
    int d3 = dx2 * dx2;
    int dy2 = this.bottom - y;
    int d4 = dy2 * dy2;
    int best = d1 + d2;
    this.nearestX = this.left + 5;
    this.nearestY = this.top + 5;
    if (d3 + d2 < best) {
      best = d3 + d2;
      this.nearestX = this.right - 5;
      this.nearestY = this.top + 5;
    }
    if (d3 + d4 < best) {
      best = d3 + d4;
      this.nearestX = this.right - 5;
      this.nearestY = this.bottom - 5;
    }
    if (d1 + d4 < best) {
      best = d1 + d4;
      this.nearestX = this.left + 5;
      this.nearestY = this.bottom - 5;
    }
    return best;
  }

  public boolean crosses(Sprite a, Sprite b) {
    return this.intersectsSegment(a.posX, a.posY, b.posX, b.posY);
  }

  public boolean intersectsSegment(int x1, int y1, int x2, int y2) {
    boolean flag = false;
    this.x1 = x1;
    this.y1 = y1;
    this.x2 = x2;
    this.y2 = y2;
    if (x2 != x1) {
      if (y2 == y1) {
        // A horizontal segment counts only if its y is within the box and it spans the whole
        // width; partial overlap returns false.
        return this.top <= y2 && this.bottom >= y2 && (this.left >= x1 && this.right <= x2 || this.left >= x2 && this.right <= x1);
      }
      // slope and intercept are scaled by 1000 to stay in integer math
      this.slope = 1000 * (y1 - y2) / (x2 - x1);
      // With the slope sign flipped, y*1000 equals intercept - slope*x. For (0,0) to (10,20),
      // slope is -2000, and at x 5 this gives y 10.
      this.intercept = y1 * 1000 + this.slope * x1;
      // Tests top, left, right, then bottom, stopping at the first edge hit.
      flag = this.crossesEdge(this.right, this.top, this.left, this.top) || this.crossesEdge(this.left, this.bottom, this.left, this.top) || this.crossesEdge(this.right, this.bottom, this.right, this.top) || this.crossesEdge(this.right, this.bottom, this.left, this.bottom);
    } else {
      // A vertical segment likewise must span the box's whole height within its x range.
      flag = this.left <= x2 && this.right >= x2 && (this.top >= y1 && this.bottom <= y2 || this.top >= y2 && this.bottom <= y1);
    }
    return flag;
  }

  public boolean crossesEdge(int y1, int y2, int x, int top) {
    boolean flag;
    // Equal first and third arguments mark a vertical edge at that x, spanning from top to y2;
    // otherwise the edge is horizontal at y2, spanning x to y1. A hit must also lie within the
    // stored segment's bounds.
    if (x == y1) {
      this.hitX = y1;
      this.hitY = (this.intercept - this.slope * this.hitX) / 1000;
      flag = ((this.hitX <= this.x2 && this.hitX >= this.x1) || (this.hitX <= this.x1 && this.hitX >= this.x2)) && ((this.hitY <= this.y2 && this.hitY >= this.y1) || (this.hitY <= this.y1 && this.hitY >= this.y2)) && this.hitY <= y2 && this.hitY >= top;
    } else if (this.slope == 0) {
      // A horizontal line never crosses a horizontal edge here, which also avoids dividing by a
      // zero slope.
      flag = false;
    } else {
      this.hitY = y2;
      // Integer division truncates, so hits near an edge end can be off by one unit.
      this.hitX = (this.intercept - this.hitY * 1000) / this.slope;
      flag = ((this.hitX <= this.x2 && this.hitX >= this.x1) || (this.hitX <= this.x1 && this.hitX >= this.x2)) && ((this.hitY <= this.y2 && this.hitY >= this.y1) || (this.hitY <= this.y1 && this.hitY >= this.y2)) && this.hitX <= y1 && this.hitX >= x;
    }
    return flag;
  }
}
