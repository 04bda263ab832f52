/*
 * Tests a Processing sketch that draws five Platonic solids, by running it against an offscreen
 * Java2D buffer and never opening a window. Each test builds the sketch with sketch(), sets mouse
 * fields, calls the input handlers and handleDraw() directly, and then checks pixel colours or the
 * camera and spin fields. Timing fields are set to millis() minus a fixed gap, so the time-based
 * logic sees a known interval without any waiting. The last test checks the geometry tables and
 * draws nothing.
 */
package com.melvalio.platonics;

import static org.junit.Assert.*;
import static processing.core.PApplet.PI;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import processing.awt.PGraphicsJava2D;
import processing.core.PApplet;

public class PlatonicSolidsTest {

	/**
	 * Gives the sketch an offscreen renderer in place of a window's and runs the first frame, which
	 * calls setup(). Each later handleDraw() calls draw(), as Processing does once a frame.
	 */
	static PlatonicSolids sketch(int width, int height) {
		PlatonicSolids s = new PlatonicSolids();
		PGraphicsJava2D g = new PGraphicsJava2D();
		g.setParent(s);
		g.setPrimary(false);
		g.setSize(width, height);
		g.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		s.g = g;
		// The sketch's own width and height fields are set here as well as the renderer's size.
		s.width = width;
		s.height = height;
		s.handleDraw();
		return s;
	}

	@Test
	public void viewDrawsOctahedronShadedByDepthWithTabsAndControls() {
		PlatonicSolids s = sketch(480, 800);
		// sketch() only ran setup(), so this call draws the first draw() frame that the pixel
		// checks below read.
		s.handleDraw();
		// the nearest vertex (1, 0, 0) is dark, the farthest (-1, 0, 0) light grey
		assertTrue(s.brightness(s.get(170, 286)) < 80);
		assertTrue(s.brightness(s.get(291, 204)) > 150 && s.brightness(s.get(291, 204)) < 250);
		// At zoom 1 the tabs are 96 pixels wide. x 200 falls in the third tab (192..288), which is
		// selected at start and drawn blue; x 48 falls in the unselected first tab.
		assertEquals(s.color(50, 140, 250), s.get(200, 490));
		assertEquals(s.color(240), s.get(48, 490));
		// inside the play triangle
		assertEquals(s.color(150), s.get(240, 575));
	}

	@Test
	public void pressOnTabShowsThatSolid() {
		PlatonicSolids s = sketch(480, 800);
		// (144, 505) lies inside the tab box x 96..192, y 480..530, so the press selects index 1.
		s.mouseX = 144;
		s.mouseY = 505;
		s.mousePressed();
		assertEquals(1, s.selectedItem);
		s.handleDraw();
		assertEquals(s.color(50, 140, 250), s.get(110, 490));
		assertEquals(s.color(240), s.get(200, 490));
		// the octahedron's nearest vertex is gone
		assertEquals(s.color(255), s.get(170, 286));
	}

	@Test
	public void dragTurnsCameraAndQuickDragSpinsToAStop() {
		PlatonicSolids s = sketch(480, 800);
		float longitude = s.longitude, latitude = s.latitude;
		s.mouseX = 148;
		s.mouseY = 200;
		s.mousePressed = true;
		s.mousePressed();
		// Putting the last drag only 31 ms back makes the drag count as quick enough to leave a
		// spin velocity.
		s.lastDragTime = s.millis() - 31;
		s.mouseX = 100;
		s.mouseY = 248;
		s.mouseDragged();
		// A 48-pixel move on a 480-wide view turns the camera by 48 / 480 * PI = PI / 10 on each
		// axis.
		assertEquals(longitude + PI / 10, s.longitude, 1e-4);
		assertEquals(latitude + PI / 10, s.latitude, 1e-4);
		s.mousePressed = false;
		s.lastFrameTime = s.millis() - 31;
		longitude = s.longitude;
		s.handleDraw();
		assertTrue(s.longitude > longitude);
		// After 100 frames of 31 ms each, the spin has decayed to exactly zero, since the
		// assertions allow no tolerance.
		for (int i = 0; i < 100; i++) {
			s.lastFrameTime = s.millis() - 31;
			s.handleDraw();
		}
		assertEquals(0, s.spinVelocityH, 0);
		assertEquals(0, s.spinVelocityV, 0);
	}

	@Test
	public void holdingPlusOrMinusZoomsOnePercentAFrame() {
		PlatonicSolids s = sketch(480, 800);
		float radius = s.viewRadius;
		s.mouseX = 190;
		s.mouseY = 575;
		s.mousePressed = true;
		s.handleDraw();
		assertEquals(radius * 0.99f, s.viewRadius, 1e-5);
		// The eye is placed again on a sphere of the new radius, so its distance from the origin
		// follows viewRadius.
		assertEquals(s.viewRadius, PApplet.dist(0, 0, 0, s.eyeX, s.eyeY, s.eyeZ), 1e-5);
		s.mouseX = 290;
		s.handleDraw();
		assertEquals(radius * 0.99f * 1.01f, s.viewRadius, 1e-5);
	}

	@Test
	public void playStartsSteadySpinAndOnlyAPressAfter300msStopsIt() {
		PlatonicSolids s = sketch(480, 800);
		s.mouseX = 240;
		s.mouseY = 575;
		s.lastClickTime = s.millis() - 301;
		s.mousePressed();
		assertTrue(s.autoSpin);
		// This press comes at once after the previous one, inside the 300 ms window, so autoSpin
		// stays on.
		s.mousePressed();
		assertTrue(s.autoSpin);
		float longitude = s.longitude;
		s.lastFrameTime = s.millis() - 31;
		s.handleDraw();
		assertEquals(longitude - PI / 120, s.longitude, 1e-5);
		// the gap between the pause bars
		assertEquals(s.color(240), s.get(240, 575));
		s.lastClickTime = s.millis() - 301;
		s.mousePressed();
		assertFalse(s.autoSpin);
	}

	@Test
	public void inBoxMapsScreenThroughZoomAndOriginAndExcludesEdges() {
		// zoom 2, originX 600: the C tab (96, 480, 96, 50) spans x 792..984 and y 960..1060
		PlatonicSolids s = sketch(2160, 1600);
		// Each case is x, y, expected result. The screen position is the design position * 2 + 600
		// for x and * 2 for y, so 96..192 maps to 792..984 and 480..530 maps to 960..1060; every
		// edge value is outside.
		int[][] cases = { { 792, 1000, 0 }, { 793, 1000, 1 }, { 983, 1000, 1 }, { 984, 1000, 0 }, { 800, 960, 0 },
				{ 800, 961, 1 }, { 800, 1060, 0 } };
		for (int[] c : cases) {
			s.mouseX = c[0];
			s.mouseY = c[1];
			assertEquals(c[2] == 1, s.inBox(96, 480, 96, 50));
		}
	}

	@Test
	public void latitudeWrapsAndFlipsAcrossBothPolesInDragAndSpin() {
		PlatonicSolids s = sketch(480, 800);
		float d = PI / 10;
		// latitudeAccum before, vertical drag, latitude after, flipped after
		float[][] cases = { { PI / 2 - 0.1f, 48, PI / 2 - d + 0.1f, 1 }, { 3 * PI / 2 - 0.1f, 48, d - 0.1f - PI / 2, 0 },
				{ 2 * PI - 0.1f, 48, d - 0.1f, 0 }, { 0.1f, -48, 0.1f - d, 0 } };
		for (float[] c : cases) {
			s.latitudeAccum = c[0];
			s.mouseX = 100;
			s.mouseY = 200;
			s.mousePressed();
			float longitude = s.longitude;
			s.mouseX = 148;
			s.mouseY = 200 + (int) c[1];
			s.mouseDragged();
			assertEquals(c[2], s.latitude, 1e-4);
			assertEquals(c[3] == 1, s.flipped);
			// past a pole a drag to the right turns the other way
			assertEquals(longitude + (s.flipped ? d : -d), s.longitude, 1e-4);

			s.latitudeAccum = c[0];
			// A velocity of drag / 480 * PI over one 31 ms frame must reach the same latitude and
			// flip state as the drag did.
			s.spinVelocityV = c[1] / 480 * PI;
			s.lastFrameTime = s.millis() - 31;
			s.handleDraw();
			assertEquals(c[2], s.latitude, 1e-4);
			assertEquals(c[3] == 1, s.flipped);
		}
	}

	@Test
	public void flippedViewIsTurned180Degrees() {
		PlatonicSolids s = sketch(480, 800);
		s.flipped = true;
		s.handleDraw();
		// The dark vertex reappears point-reflected through the centre of the 480-pixel view.
		assertTrue(s.brightness(s.get(479 - 170, 479 - 286)) < 80);
		assertEquals(s.color(255), s.get(170, 286));
	}

	@Test
	public void dragBelowViewTurnsNothingAndSlowDragLeavesNoSpin() {
		PlatonicSolids s = sketch(480, 800);
		float longitude = s.longitude, latitude = s.latitude;
		s.mouseX = 100;
		// y 600 is below the view, so the drag must not turn the camera.
		s.mouseY = 600;
		s.mousePressed();
		s.lastDragTime = s.millis() - 1000;
		s.mouseX = 148;
		s.mouseY = 648;
		s.mouseDragged();
		assertEquals(longitude, s.longitude, 0);
		assertEquals(latitude, s.latitude, 0);
		assertEquals(0, s.spinVelocityH, 0);
		assertEquals(0, s.spinVelocityV, 0);
	}

	@Test
	public void eachSolidsTablesAgreeWithItsCounts() {
		PlatonicSolids s = new PlatonicSolids();
		for (int i = 0; i < 5; i++) {
			int v = s.nbvert[i], e = s.nbedge[i];
			// V - E + F = 2, Euler's formula for convex polyhedra.
			assertEquals(2, v - e + s.nbface[i]);
			assertTrue(s.psx[i].length == v && s.psy[i].length == v && s.psz[i].length == v);
			Set<String> edges = new HashSet<>();
			float length = 0;
			for (int j = 0; j < e; j++) {
				int a = s.psedge1[i][j], b = s.psedge2[i][j];
				assertTrue(a < v && b < v);
				// Storing each edge as min-max makes a reversed duplicate collide, so the set size
				// equalling e rules out repeated edges.
				edges.add(Math.min(a, b) + "-" + Math.max(a, b));
				float l = PApplet.dist(s.psx[i][a], s.psy[i][a], s.psz[i][a], s.psx[i][b], s.psy[i][b], s.psz[i][b]);
				if (j == 0)
					length = l;
				assertEquals(length, l, 1e-4);
			}
			assertEquals(e, edges.size());
		}
	}
}
