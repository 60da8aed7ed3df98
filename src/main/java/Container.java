/*
 * Keeps a grid of points keyed by index, lets a caller drag one grid point, and spreads that
 * point's current shift to nearby points. It then checks whether the deformed neighbourhood is
 * still a valid shape. Point keys are arranged through the vertical and horizontal lists, where -1
 * marks a border. neighbourhood builds the ring of keys around one point, defineSegments turns
 * that ring into segments, and isInShape tests those segments for crossings. searchinArea must run
 * before modifyGauss or modifyLinear, because it stores the dragged key, the radius and the points
 * in reach that those methods read.
 */
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

public class Container {

    /**
     * All collections are static, so every Container instance shares them, and each constructor
     * call replaces them with empty ones for all instances.
     */
    private static TreeMap<Integer, MyPoint> points = null;
    private static LinkedList<Integer> vertical = null;
    private static LinkedList<Integer> horizontal = null;
    /**
     * Filled by neighbourhood with point keys around one point, in ring order, and read by
     * defineSegments.
     */
    private static List<Integer> neighbourPoints = null;
    private static List<Szakasz> list = null;
    /**
     * np and npdist are parallel: npdist.get(k) is the distance of np.get(k) from the dragged
     * point, and searchinArea fills both.
     */
    private static List<MyPoint> np = null;
    private static List<Double> npdist = null;
    private static ArrayList<ROI> rois = null;
    /**
     * Keys of locked points, each present at most once because lockAdd toggles membership.
     */
    private static ArrayList<Integer> lockarray = null;
    /**
     * Largest distance seen by the last searchinArea, also raised by modifyLockPoints without
     * being reset there.
     */
    private double maxdist = 0;
    /**
     * Key of the dragged point and the search radius, stored by searchinArea for the modify
     * methods.
     */
    private int gridpoint;
    private double r;
    /**
     * Bounds set by setImageSize; a new coordinate is accepted only from 0 to these values
     * inclusive.
     */
    private int maxwidth;
    private int maxheight;

    public Container() {
        points = new TreeMap<Integer, MyPoint>();
        vertical = new LinkedList<Integer>();
        horizontal = new LinkedList<Integer>();
        neighbourPoints = new ArrayList<Integer>();
        list = new ArrayList<Szakasz>();
        np = new ArrayList<MyPoint>();
        npdist = new ArrayList<Double>();
        rois = new ArrayList<ROI>();
        lockarray = new ArrayList<Integer>();

    }

    public int getPSize() {
        return points.size();
    }

    public int getVSize() {
        return vertical.size();
    }

    public int getHSize() {
        return horizontal.size();
    }

    public int getV(int i) {
        return vertical.get(i);
    }

    public int getH(int i) {
        return horizontal.get(i);
    }

    /**
     * Looks up by key, not by position, so a key that was never added gives null.
     */
    public MyPoint getP(int i) {
        return points.get(i);
    }

    public ROI getRoi(int i) {
        return rois.get(i);
    }

    public int getRoiSize() {
        return rois.size();
    }

    public void addP(int key, MyPoint m) {
        points.put(key, m);
    }

    public void addV(int i) {
        vertical.add(i);
    }

    public void addH(int i) {
        horizontal.add(i);
    }

    public void clearAll() {
        points.clear();
        horizontal.clear();
        vertical.clear();
        rois.clear();
        lockarray.clear();
        list.clear();
        neighbourPoints.clear();
        np.clear();
        npdist.clear();

    }

    /**
     * Toggles membership: a second call with the same key removes it again. The cast makes remove
     * match the value instead of treating it as a position.
     */
    public void lockAdd(int lockPoint) {
        if (!lockarray.contains(lockPoint)) {
            lockarray.add(lockPoint);
        } else {
            lockarray.remove((Integer) lockPoint);
        }
    }

    /**
     * Removes by value; a key that is not locked leaves the list unchanged.
     */
    public void lockRemove(int lockPoint) {
        lockarray.remove((Integer) lockPoint);
    }

    public void lockClear() {
        lockarray.clear();
    }

    /**
     * index is a position in the lock list, which is mapped to a point key.
     */
    public MyPoint lockGet(int index) {
        return points.get(lockarray.get(index));
    }

    public int lockSize() {
        return lockarray.size();
    }

    /**
     * Walks keys 0 to size-1, so the point keys must run contiguously from zero; a gap yields a
     * null point and a NullPointerException.
     */
    public void finalizeModifing() {
        for (int i = 0; i < points.size(); i++) {
            points.get(i).finalizeDif();
        }
    }

    public void setImageSize(int x, int y) {
        maxwidth = x;
        maxheight = y;
    }

    /**
     * The normalising factor and its inverse cancel, leaving exp(-x²/(2σ²)). This is 1 at x = 0
     * and falls off with distance; for σ = 10 and x = 10 it gives about 0.607.
     */
    private double gauss(double x, double szigma) {

        return (1 / (szigma * Math.sqrt(2 * Math.PI)) * Math.pow(Math.E, -(((x) * (x)) / (2 * szigma * szigma))) * (szigma * Math.sqrt(2 * Math.PI)));
    }

    /**
     * Sets, rather than adds, each reached point's current shift to the dragged point's shift
     * scaled by gauss of its distance. Example: shift 20 in x, distance 10 and szigma 10 give
     * round(20 * 0.607) = 12. Each axis is written only if original position plus stored and new
     * shift stays inside the image, so one axis can change while the other does not.
     */
    public void modifyGauss(double szigma) {
        double deltax = points.get(gridpoint).getAktDifX();
        double deltay = points.get(gridpoint).getAktDifY();
        for (int i = 0; i < np.size(); i++) {

            double tempdist = npdist.get(i);
            MyPoint temp = np.get(i);

            // The dragged point is itself in np at distance 0 and is skipped so its own shift
            // stays as given.
            if (points.get(gridpoint).getId() != temp.getId()) {
                double newaktdif = (Math.round(deltax * gauss(tempdist, szigma)));
                double f = newaktdif + temp.getDifX() + temp.getOX();
                if (f >= 0 && f <= maxwidth) {
                    temp.setAktDifX(newaktdif);
                }
                newaktdif = (Math.round(deltay * gauss(tempdist, szigma)));
                f = newaktdif + temp.getDifY() + temp.getOY();
                if (f >= 0 && f <= maxheight) {
                    temp.setAktDifY(newaktdif);
                }

            }

        }
    }

    /**
     * For each locked point, spreads the negative of its current shift to points within 60 of it,
     * using a narrower gauss of width 2 * szigma / 5. The result is added to their existing
     * shifts, so the lock counteracts the drag around it.
     */
    public void modifyLockPoints(double szigma, double mul) {

        for (int o = 0; o < lockarray.size(); o++) {
            int lockpoint = lockarray.get(o);
            MyPoint b = points.get(lockpoint);

            double olddifx = -b.getAktDifX();

            double olddify = -b.getAktDifY();
            double m;
            double bb = 0;
            double dx = points.get(gridpoint).getX() - points.get(lockpoint).getX();
            double dy = points.get(gridpoint).getY() - points.get(lockpoint).getY();
            // line through the grid point and the lock point, y = m * x + bb; m is infinite when
            // the line is vertical, and NaN marks the case dy == 0
            if (dy != 0) {
                m = (dy / dx);
                bb = points.get(gridpoint).getY() - m * points.get(gridpoint).getX();
            } else {
                m = Double.NaN;
            }

            // Collects points within a fixed radius of 60 around the locked point, with their
            // distances, as searchinArea does for the dragged point.
            ArrayList<MyPoint> lockarea = new ArrayList<MyPoint>();
            ArrayList<Double> lockdist = new ArrayList<Double>();
            for (int i = 0; i < points.size(); i++) {

                MyPoint a = points.get(i);
                double d = Math.sqrt(Math.pow((a.getX() - b.getX()), 2) + Math.pow((a.getY() - b.getY()), 2));

                if (d <= 60) {
                    lockarea.add(a);
                    lockdist.add(d);
                    if (maxdist < d) {
                        maxdist = d;
                    }
                }

            }

            for (int i = 0; i < lockarea.size(); i++) {
                MyPoint temp = lockarea.get(i);
                double tempdist = lockdist.get(i);
                // Points on the line through the dragged and locked points go to the else branch,
                // and so does every point when m is NaN (dy == 0). With an infinite m, the test
                // compares x coordinates instead of using bb.
                if ((Double.isInfinite(m) ? temp.getX() != points.get(gridpoint).getX()
                        : temp.getY() != m * temp.getX() + bb) && !Double.isNaN(m)) {

                    // Example: a locked shift of 10 gives olddifx = -10, and szigma 25 gives width
                    // 10; at distance 10 the added shift is round(-10 * 0.607) = -6.
                    double newaktdif = (Math.round(olddifx * gauss(tempdist, 2 * szigma / 5)));
                    double f = newaktdif + temp.getDifX() + temp.getOX();
                    if (f >= 0 && f <= maxwidth) {
                        temp.setAktDifX(temp.getAktDifX() + newaktdif);
                    }
                    newaktdif = (Math.round(olddify * gauss(tempdist, 2 * szigma / 5)));
                    f = newaktdif + temp.getDifY() + temp.getOY();
                    if (f >= 0 && f <= maxheight) {
                        temp.setAktDifY(temp.getAktDifY() + newaktdif);
                    }

                } else {
                    // Shifts of points taking this branch are cleared, except the dragged point's
                    // own.
                    if (temp.getId() != points.get(gridpoint).getId()) {
                        temp.setAktDifX(0);
                        temp.setAktDifY(0);
                    }

                }

            }

            // Marks each ROI with a corner inside the lock area as used; unlike updateRoiUsage,
            // this loop never clears the flag.
            for (int i = 0; i < rois.size(); i++) {
                ROI r = rois.get(i);

                for (int j = 0; j < lockarea.size(); j++) {
                    MyPoint p = lockarea.get(j);
                    if (p.getId() == r.getlb().getId()
                            || p.getId() == r.getlt().getId()
                            || p.getId() == r.getrb().getId()
                            || p.getId() == r.getrt().getId()) {
                        r.setUsage(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Works like modifyGauss but with linear falloff (r - d) / r, from the full shift at distance
     * 0 to zero at distance r. Example: r = 50, distance 20 and shift 10 give round(10 * 30 / 50)
     * = 6.
     */
    public void modifyLinear() {

        double deltax = points.get(gridpoint).getAktDifX();
        double deltay = points.get(gridpoint).getAktDifY();
        for (int i = 0; i < np.size(); i++) {

            double tempdist = npdist.get(i);
            MyPoint temp = np.get(i);

            if (points.get(gridpoint).getId() != temp.getId()) {
                double f = (Math.round(deltax * ((r - tempdist) / r))) + temp.getDifX() + temp.getOX();
                double newaktdif = (Math.round(deltax * ((r - tempdist) / r)));
                if (f >= 0 && f <= maxwidth) {
                    temp.setAktDifX(newaktdif);
                }
                f = (Math.round(deltay * ((r - tempdist) / r))) + temp.getDifY() + temp.getOY();
                newaktdif = (Math.round(deltay * (((r - tempdist) / r))));
                if (f >= 0 && f <= maxheight) {
                    temp.setAktDifY(newaktdif);
                }
            }

        }
    }

    /**
     * A ROI ends up used when any point of np is one of its four corners and unused otherwise;
     * with np empty the inner loop never runs and every flag stays as it was.
     */
    private void updateRoiUsage() {

        for (int i = 0; i < rois.size(); i++) {
            ROI r = rois.get(i);
            for (int j = 0; j < np.size(); j++) {
                MyPoint p = np.get(j);
                if (p.getId() == r.getlb().getId() || p.getId() == r.getlt().getId() || p.getId() == r.getrb().getId() || p.getId() == r.getrt().getId()) {
                    r.setUsage(true);
                    break;
                } else {
                    r.setUsage(false);
                }
            }
        }

    }

    /**
     * Records the points within r of gridpoint, including gridpoint itself at distance 0, together
     * with their distances, replacing earlier results.
     */
    public void searchinArea(double r, int gridpoint) {
        np.clear();
        npdist.clear();
        maxdist = 0;
        // A gridpoint key with no point makes b null, and the distance loop then throws.
        MyPoint b = points.get(gridpoint);

        for (int i = 0; i < points.size(); i++) {

            MyPoint a = points.get(i);
            double d = Math.sqrt(Math.pow((a.getX() - b.getX()), 2) + Math.pow((a.getY() - b.getY()), 2));

            if (d <= r) {
                np.add(a);
                npdist.add(d);
                if (maxdist < d) {
                    maxdist = d;
                }
            }

        }
        this.gridpoint = gridpoint;
        this.r = r;
        updateRoiUsage();
    }

    /**
     * Builds one ROI per grid cell from four point keys. Entries i and i+1 of vertical give two
     * neighbouring line starts, and j steps along them. Both loops stop at the first -1, so each
     * list needs a -1 at position 1 or later or get throws.
     */
    public void defineRois() {
        rois.clear();

        for (int i = 0; vertical.get(i + 1) != -1; i++) {
            for (int j = 0; horizontal.get(j + 1) != -1; j++) {
                // Example: if vertical starts with 0 and 5, then j = 0 gives corners 0, 1, 6 and
                // 5.
                rois.add(new ROI(points.get(vertical.get(i) + j), points.get(vertical.get(i) + j + 1),
                        points.get(vertical.get(i + 1) + j + 1), points.get(vertical.get(i + 1) + j)));

            }
        }

    }

    /**
     * Reads neighbourPoints as left by neighbourhood, so neighbourhood must be called first for
     * the same point.
     */
    public void defineSegments(int p) {
        list.clear();

        // Six entries are left when border repeats were removed. In that case only the odd slots
        // connect to p; otherwise (eight entries, or four at a corner) the even slots connect to p
        // and to each other in a ring.
        if (neighbourPoints.size() == 6) {
            for (int i = 1; i < neighbourPoints.size(); i = i + 2) {
                list.add(new Szakasz(points.get(p), points.get(neighbourPoints.get(i))));
            }
        } else {
            for (int i = 0; i < neighbourPoints.size(); i = i + 2) {
                list.add(new Szakasz(points.get(p), points.get(neighbourPoints.get(i))));
                if (i + 2 < neighbourPoints.size()) {
                    list.add(new Szakasz(points.get(neighbourPoints.get(i)), points.get(neighbourPoints.get(i + 2))));
                } else {
                    list.add(new Szakasz(points.get(neighbourPoints.get(i)), points.get(neighbourPoints.get(0))));

                }
            }

        }

        // Adds the outer ring between consecutive neighbours plus the closing edge from last to
        // first; these may repeat edges from above, which the loop below drops.
        for (int i = 0; i < neighbourPoints.size() - 1; i++) {
            list.add(new Szakasz(points.get(neighbourPoints.get(i)), points.get(neighbourPoints.get(i + 1))));
        }
        list.add(new Szakasz(points.get(neighbourPoints.get(neighbourPoints.size() - 1)), points.get(neighbourPoints.get(0))));

        // Removes later segments that compareTo reports as equal to segment m.
        for (int m = 0; m < list.size(); m++) {

            for (int n = m + 1; n < list.size(); n++) {

                if (list.get(m).compareTo(list.get(n))) {
                    list.remove(n);
                }
            }

        }

    }

    /**
     * Rejects the neighbourhood if any segment is shorter than 0.5 or if Tools.SzakaszParMetsz
     * reports any pair. Pairs include each segment with itself; the length loop returns early, but
     * the pair loop checks every pair.
     */
    public boolean isInShape() {
        boolean cut = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).hossz() < 0.5) {
                return false;
            }
        }
        for (int i = 0; i < list.size(); i++) {
            for (int j = i; j < list.size(); j++) {
                if (Tools.SzakaszParMetsz(list.get(i), list.get(j))) {
                    cut = true;
                }
            }
        }

        return !cut;
    }

    /**
     * Fills neighbourPoints with the keys around point i in ring order, one slot per side and
     * diagonal. On a border the missing slots are filled with i or a border key, and repeats are
     * removed afterwards.
     */
    public void neighbourhood(int i) {
        neighbourPoints.clear();

        // -1 entries in vertical and horizontal mark the grid borders
        int v = 0;
        int h = 0;
        // v and h are the positions of i in vertical and horizontal; neighbours are read from the
        // entries just before and after those positions.
        while (v < vertical.size() && (vertical.get(v) != i)) {
            v++;
        }
        while (h < horizontal.size() && (horizontal.get(h) != i)) {
            h++;
        }

        // The four grid corners get four entries and return early. Key 0 and the last key are
        // matched directly, and the other two are recognised by a -1 just before one position and
        // just after the other.
        if (i == 0) {
            neighbourPoints.add(0);
            neighbourPoints.add(1);
            neighbourPoints.add(vertical.get(1) + 1);
            neighbourPoints.add(vertical.get(1));
            return;
        } else if (i == points.size() - 1) {
            neighbourPoints.add(horizontal.get(h - 1));
            neighbourPoints.add(vertical.get(v - 1) - 1);
            neighbourPoints.add(vertical.get(v - 1));
            neighbourPoints.add(horizontal.get(h));
            return;
        } else if ((vertical.get(v - 1) == -1) && (horizontal.get(h + 1) == -1)) {

            neighbourPoints.add(horizontal.get(h - 1));
            neighbourPoints.add(horizontal.get(h));
            neighbourPoints.add(vertical.get(v + 1));
            neighbourPoints.add(vertical.get(v + 1) - 1);
            return;

        } else if ((vertical.get(v + 1) == -1) && (horizontal.get(h - 1) == -1)) {
            neighbourPoints.add(vertical.get(v));
            neighbourPoints.add(vertical.get(v - 1));
            neighbourPoints.add(vertical.get(v - 1) + 1);
            neighbourPoints.add(horizontal.get(h + 1));
            return;

        }

        // From here on, i is not a corner. Each block adds one ring slot, taking the neighbouring
        // key when that side has no -1 and a substitute key on a border.
        if (horizontal.get(h - 1) != -1) {
            neighbourPoints.add(i - 1);
        } else {
            neighbourPoints.add(i);
        }
        if ((vertical.get(v - 1) != -1) && (horizontal.get(h - 1) != -1)) {
            neighbourPoints.add(vertical.get(v - 1) - 1);
        } else if (vertical.get(v - 1) != -1) {
            neighbourPoints.add(vertical.get(v - 1));
        } else {
            neighbourPoints.add(horizontal.get(h - 1));
        }

        if (vertical.get(v - 1) != -1) {
            neighbourPoints.add(vertical.get(v - 1));
        } else {
            neighbourPoints.add(vertical.get(v));
        }

        if ((horizontal.get(h + 1) != -1) && (vertical.get(v - 1) != -1)) {
            neighbourPoints.add(vertical.get(v - 1) + 1);
        } else if (vertical.get(v - 1) != -1) {
            neighbourPoints.add(vertical.get(v - 1));
        } else {
            neighbourPoints.add(horizontal.get(h + 1));
        }

        if (horizontal.get(h + 1) != -1) {
            neighbourPoints.add(i + 1);
        } else {
            neighbourPoints.add(i);
        }

        if ((horizontal.get(h + 1) != -1) && (vertical.get(v + 1) != -1)) {
            neighbourPoints.add(vertical.get(v + 1) + 1);
        } else if (horizontal.get(h + 1) != -1) {
            neighbourPoints.add(horizontal.get(h + 1));
        } else {
            neighbourPoints.add(vertical.get(v + 1));
        }

        if (vertical.get(v + 1) != -1) {
            neighbourPoints.add(vertical.get(v + 1));
        } else {
            neighbourPoints.add(vertical.get(v));
        }

        if ((horizontal.get(h - 1) != -1) && (vertical.get(v + 1) != -1)) {
            neighbourPoints.add(vertical.get(v + 1) - 1);
        } else if (horizontal.get(h - 1) != -1) {
            neighbourPoints.add(horizontal.get(h - 1));
        } else {
            neighbourPoints.add(vertical.get(v + 1));

        }

        // Drops later repeats while keeping each first occurrence, so the ring order is preserved.
        for (int e = 0; e < neighbourPoints.size(); e++) {
            for (int f = e + 1; f < neighbourPoints.size(); f++) {
                if (neighbourPoints.get(e).equals(neighbourPoints.get(f))) {
                    neighbourPoints.remove(f);
                }
            }
        }
    }
}
