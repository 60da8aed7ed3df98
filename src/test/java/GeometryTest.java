/*
 * Checks the plain geometry the grid relies on, with points built directly so no editor is needed:
 * the segment crossing test of Tools, Szakasz length and endpoint matching, ROI row crossings,
 * bounding box and singularity, and agreement between the LU and Jordan solvers. Each solved map
 * is also checked by sending the corners back through it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The rules the editor's grid rests on: segment crossings, grid cells, and the projective map.
 */
public class GeometryTest {

    static MyPoint p(int x, int y) {
	return new MyPoint(x, y);
    }

    static boolean crosses(MyPoint a, MyPoint b, MyPoint c, MyPoint d) {
	return Tools.SzakaszParMetsz(new Szakasz(a, b), new Szakasz(c, d));
    }

    @Test
    public void segmentsCrossOnlyAtAPointInsideBoth() {
	MyPoint a = p(0, 0), b = p(10, 10), c = p(0, 10), d = p(10, 0);
	assertTrue(crosses(a, b, c, d));
	Szakasz ab = new Szakasz(a, b);
	assertFalse(Tools.SzakaszParMetsz(ab, ab));
	// A shared endpoint, a collinear overlap, an endpoint touching the other segment and disjoint
	// segments all give a sign product that is not negative, so none of them counts as a crossing.
	assertFalse(crosses(a, b, a, d));
	assertFalse(crosses(a, b, p(5, 5), p(20, 20)));
	assertFalse(crosses(a, b, p(5, 5), p(10, 0)));
	assertFalse(crosses(a, b, p(11, 0), p(20, 0)));
    }

    @Test
    public void segmentFollowsItsMovingPointsAndMatchesEitherDirection() {
	MyPoint a = p(0, 0), b = p(3, 0);
	Szakasz ab = new Szakasz(a, b);
	assertTrue(ab.compareTo(new Szakasz(b, a)));
	// Matching compares points by identity, so a new point at b's coordinates does not match.
	assertFalse(ab.compareTo(new Szakasz(a, p(3, 0))));
	b.setAktDifY(4);
	// A length of 5, the 3-4-5 triangle, shows that hossz reads b after its y change.
	assertEquals(5.0, ab.hossz(), 1e-9);
    }

    @Test
    public void cellRowCrossingsCountASharedCornerOnce() {
	// A diamond: its left and right corners each join an edge going up and one going down.
	ROI diamond = new ROI(p(10, 0), p(20, 10), p(10, 20), p(0, 10));
	// At y 10 the half-open ranges leave out lt-rt and lb-lt, which end there, so only 20 from
	// rt-rb and 0 from rb-lb remain; at y 5, lt-rt gives 15 and lb-lt gives 5, in edge order.
	assertEquals(Arrays.asList(20, 0), diamond.getIntersections(10));
	assertEquals(Arrays.asList(15, 5), diamond.getIntersections(5));
	// Every edge that reaches y 20 ends there, so nothing is found.
	assertEquals(0, diamond.getIntersections(20).size());
	assertEquals(0, diamond.getb1().getX());
	assertEquals(20, diamond.getb2().getX());
	assertEquals(20, diamond.getb4().getY());
	assertFalse(diamond.isSingular());
    }

    @Test
    public void cellFollowsItsCornersAndIsSingularWithThreeOnALine() {
	MyPoint rt = p(10, 0);
	ROI cell = new ROI(p(0, 0), rt, p(10, 10), p(0, 10));
	rt.setAktDifX(-5);
	rt.setAktDifY(5);
	cell.doit();
	// rt is expected to be on the line from lt to rb, which makes irany(lt, rt, rb) zero.
	assertTrue(cell.isSingular());
	assertEquals(0, cell.getb1().getY());
	rt.setAktDifY(-3);
	cell.doit();
	assertFalse(cell.isSingular());
	// Only rt can reach the new top at y -3, so after doit the box follows the moved corner.
	assertEquals(-3, cell.getb1().getY());
    }

    @Test
    public void luSolvesTheSameProjectiveMapAsJordan() {
	// The second cell lies left of the origin: its pivot column holds only negative entries.
	MyPoint[][] cells = {
		{ new MyPoint(0, 117, 78, 8, 5), new MyPoint(1, 130, 78, 5, 3), new MyPoint(2, 130, 91, 2, 1),
			new MyPoint(3, 117, 91, 4, 4) },
		{ new MyPoint(0, -130, 78, 8, 5), new MyPoint(1, -117, 78, 5, 3), new MyPoint(2, -117, 91, 2, 1),
			new MyPoint(3, -130, 91, 4, 4) } };
	for (MyPoint[] c : cells) {
	    Jordan jordan = new Jordan();
	    jordan.set(c[0], c[1], c[2], c[3]);
	    Matrix expected = jordan.solve();
	    LU lu = new LU();
	    lu.set(c[0], c[1], c[2], c[3]);
	    Matrix solved = lu.solve();
	    for (int i = 0; i < 3; i++)
		for (int j = 0; j < 3; j++)
		    assertEquals(expected.getElement(i, j), solved.getElement(i, j), 1e-9);
	    for (MyPoint corner : c) {
		// Each corner's (x, y, 1), sent through the solved matrix, is expected to give its getOX
		// and getOY.
		Matrix back = solved.specmul(corner.getX(), corner.getY(), 1);
		assertEquals(corner.getOX(), back.getElement(0, 0), 1e-6);
		assertEquals(corner.getOY(), back.getElement(1, 0), 1e-6);
	    }
	}
    }
}
