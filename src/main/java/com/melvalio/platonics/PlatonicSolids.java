/*
 * Draws one of five Platonic solids as a wireframe seen from a camera that orbits the origin, with
 * a toolbar below it to pick the solid, zoom, and toggle automatic spin. The camera is held as
 * spherical coordinates (viewRadius, longitude, latitude). update() turns these into an eye
 * position and two view angles, and draw() uses those to project every edge. Mouse drags change
 * the angles directly and also sample a spin velocity, which draw() applies and decays every 30
 * ms. latitudeAccum keeps latitude over a full circle so the view can pass over the poles, with
 * flipped reversing both screen axes. All layout uses a 480-unit-wide model space scaled by zoom
 * and shifted by originX, and mouse positions are mapped back into it the same way.
 */
package com.melvalio.platonics;

import processing.core.PApplet;

public class PlatonicSolids extends PApplet {

	// graphics variables

	float zoom, modelWidth, originX;

	// interface variables

	int selectedItem;

	// camera parameters

	float eyeX, eyeY, eyeZ, centerX, centerY, centerZ, viewRadius, longitude, latitude;

	// convenience variables

	float goldenRatio = (sqrt(5) - 1) / 2.0f;

	// data for drawing each item

	String[] name = { "T", "C", "O", "D", "I" };
	/**
	 * These arrays are indexed by selectedItem, 0 to 4, in the same order as name and the toolbar
	 * tabs.
	 */
	String[] psname = { "TETRAHEDRON", "CUBE", "OCTAHEDRON", "DODECAHEDRON", "ICOSAHEDRON" };

	/**
	 * nbedge bounds the edge loop in draw, so it must equal the row lengths of psedge1 and
	 * psedge2. nbvert and nbface are only displayed.
	 */
	int[] nbvert = { 4, 8, 6, 20, 12 };
	int[] nbedge = { 6, 12, 12, 30, 30 };
	int[] nbface = { 4, 6, 8, 12, 20 };

	/**
	 * With coordinates of ±0.7, the cube corners lie 0.7·√3 ≈ 1.21 from the origin.
	 */
	float vertexScale = 0.7f;

	/**
	 * Row s, column v is the coordinate of vertex v of solid s, and each row holds nbvert[s]
	 * entries. goldenRatio and vertexScale are declared above because field initializers run in
	 * textual order. goldenRatio is about 0.618, so the icosahedron uses 0, ±1 and ±0.618.
	 */
	float[][] psx = {
			// tetrahedron
			{ vertexScale, vertexScale, -vertexScale, -vertexScale },
			// cube
			{ -vertexScale, vertexScale, vertexScale, -vertexScale, -vertexScale, vertexScale, vertexScale, -vertexScale },
			// octahedron
			{ 0, 0, -1, 0, 1, 0 },
			// dodecahedron
			{ -1.0f / 3.0f, 1.0f / 3.0f, (1.0f + goldenRatio) / 3.0f, 0, -(1.0f + goldenRatio) / 3.0f,
					-(1.0f + goldenRatio) / 3.0f, 0, (1.0f + goldenRatio) / 3.0f, (2.0f + goldenRatio) / 3.0f,
					(2.0f + goldenRatio) / 3.0f, (1.0f + goldenRatio) / 3.0f, 0, -(1.0f + goldenRatio) / 3.0f,
					-(2.0f + goldenRatio) / 3.0f, -(2.0f + goldenRatio) / 3.0f, 0, (1.0f + goldenRatio) / 3.0f,
					1.0f / 3.0f, -1.0f / 3.0f, -(1.0f + goldenRatio) / 3.0f },
			// icosahedron
			{ 0, 0, -1, -1, goldenRatio, -goldenRatio, 1, 1, goldenRatio, -goldenRatio, 0, 0 } };

	float[][] psy = {
			// tetrahedron
			{ vertexScale, -vertexScale, vertexScale, -vertexScale },
			// cube
			{ vertexScale, vertexScale, -vertexScale, -vertexScale, vertexScale, vertexScale, -vertexScale, -vertexScale },
			// octahedron
			{ 0, 1, 0, -1, 0, 0 },
			// dodecahedron
			{ 0, 0, (1.0f + goldenRatio) / 3.0f, (2.0f + goldenRatio) / 3.0f, (1.0f + goldenRatio) / 3.0f,
					-(1.0f + goldenRatio) / 3.0f, -(2.0f + goldenRatio) / 3.0f, -(1.0f + goldenRatio) / 3.0f,
					-1.0f / 3.0f, 1.0f / 3.0f, (1.0f + goldenRatio) / 3.0f, (2.0f + goldenRatio) / 3.0f,
					(1.0f + goldenRatio) / 3.0f, 1.0f / 3.0f, -1.0f / 3.0f, -(2.0f + goldenRatio) / 3.0f,
					-(1.0f + goldenRatio) / 3.0f, 0, 0, -(1.0f + goldenRatio) / 3.0f },
			// icosahedron
			{ -goldenRatio, goldenRatio, 0, 0, 1, 1, 0, 0, -1, -1, -goldenRatio, goldenRatio } };

	float[][] psz = {
			// tetrahedron
			{ vertexScale, -vertexScale, -vertexScale, vertexScale },
			// cube
			{ vertexScale, vertexScale, vertexScale, vertexScale, -vertexScale, -vertexScale, -vertexScale, -vertexScale },
			// octahedron
			{ 1, 0, 0, 0, 0, -1 },
			// dodecahedron
			{ (2.0f + goldenRatio) / 3.0f, (2.0f + goldenRatio) / 3.0f, (1.0f + goldenRatio) / 3.0f, 1.0f / 3.0f,
					(1.0f + goldenRatio) / 3.0f, (1.0f + goldenRatio) / 3.0f, 1.0f / 3.0f, (1.0f + goldenRatio) / 3.0f,
					0, 0, -(1.0f + goldenRatio) / 3.0f, -1.0f / 3.0f, -(1.0f + goldenRatio) / 3.0f, 0, 0, -1.0f / 3.0f,
					-(1.0f + goldenRatio) / 3.0f, -(2.0f + goldenRatio) / 3.0f, -(2.0f + goldenRatio) / 3.0f,
					-(1.0f + goldenRatio) / 3.0f },
			// icosahedron
			{ -1, -1, goldenRatio, -goldenRatio, 0, 0, goldenRatio, -goldenRatio, 0, 0, 1, 1 } };

	/**
	 * Edge i of solid s joins vertex psedge1[s][i] to vertex psedge2[s][i]. For the cube, edge 0
	 * joins vertices 0 and 1, and edge 8 joins 0 and 4.
	 */
	int[][] psedge1 = {

			// tetrahedron
			{ 0, 0, 0, 1, 2, 3 },

			// cube
			{ 0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3 },

			// octahedron
			{ 0, 0, 0, 0, 1, 2, 3, 4, 1, 2, 3, 4 },

			// dodecahedron
			{ 0, 1, 2, 3, 4, 15, 16, 17, 18, 19, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 0, 1, 2, 3, 4, 15, 16, 17, 18, 19 },

			// icosahedron
			{ 1, 3, 3, 3, 4, 5, 2, 7, 3, 7, 8, 5, 9, 6, 7, 2, 3, 2, 7, 2, 6, 7, 4, 6, 5, 9, 6, 8, 9, 11 } };

	int[][] psedge2 = {
			// tetrahedron
			{ 1, 2, 3, 2, 3, 1 },

			// cube
			{ 1, 2, 3, 0, 5, 6, 7, 4, 4, 5, 6, 7 },

			// octahedron
			{ 1, 2, 3, 4, 2, 3, 4, 1, 5, 5, 5, 5 },

			// dodecahedron
			{ 5, 7, 9, 11, 13, 6, 8, 10, 12, 14, 6, 7, 8, 9, 10, 11, 12, 13, 14, 5, 1, 2, 3, 4, 0, 16, 17, 18, 19, 15 },

			// icosahedron
			{ 0, 0, 1, 2, 1, 1, 5, 0, 5, 1, 0, 4, 0, 4, 4, 9, 9, 10, 6, 11, 8, 8, 11, 10, 11, 8, 11, 10, 10, 10 }

	};

	// camera variables

	float fieldOfView = 0.2f;

	/**
	 * Values are in model units. Tabs occupy y 480 to 530, the zoom and spin row starts at 550,
	 * and the info text sits below it.
	 */
	int listTop = 530;
	int controlRowY = listTop + 20;

	// trackball variables

	float lastFrameTime = millis(), lastDragTime = millis(), lastClickTime = millis(), latitudeAccum,
			autoSpinStep = PI / 120.0f, spinVelocityH = 0, spinVelocityV = 0, dragSampleX, dragSampleY, dragPrevX,
			dragPrevY, minSpinH = PI / 60.0f, minSpinV = PI / 60.0f;

	// flags

	boolean autoSpin = false, flipped = false;

	// miscellaneous

	float strokeColor = 150;

	/**
	 * For a 1920x1080 window, zoom is min(4, 1.35) = 1.35 so that a 480x800 model fits, modelWidth
	 * is 648 and originX is 636.
	 */
	public void setup() {
		zoom = min(width / 480.0f, height / 800.0f);
		modelWidth = 480.0f * zoom;
		originX = width / 2 - modelWidth / 2.0f;

		background(255);

		selectedItem = 2;

		centerX = 0;
		centerY = 0;
		centerZ = 0;

		eyeX = 6.0f;
		eyeY = 2.0f;
		eyeZ = 1.5f;

		// For the starting eye (6, 2, 1.5), this gives √42.25 = 6.5, longitude ≈ 0.32 and latitude
		// ≈ 0.23.
		viewRadius = sqrt((eyeX - centerX) * (eyeX - centerX) + (eyeY - centerY) * (eyeY - centerY)
				+ (eyeZ - centerZ) * (eyeZ - centerZ));

		longitude = atan2(eyeY - centerY, eyeX - centerX);

		latitude = atan2(eyeZ - centerZ, sqrt((eyeX - centerX) * (eyeX - centerX) + (eyeY - centerY) * (eyeY - centerY)));

		// Starting the accumulator at the current latitude lets the first drag or spin continue
		// from this view.
		latitudeAccum = latitude;

		// Eye and view angles must exist before the first draw projects anything.
		update();
	}

	public void draw() {

		fill(255);
		// The clear is done before translate and scale, so the side margins are cleared too.
		rect(0, 0, width, height);

		// From here on, x from 0 to 480 is the model width.
		translate(originX, 0);
		scale(zoom);

		// trackball automatic rotation

		if (millis() - lastFrameTime > 30.0f) {
			// At most one spin step runs per 30 ms. Auto spin of π/120 per step takes at least 240
			// steps, about 7.2 s, for a full turn.
			lastFrameTime = millis();

			if (autoSpin) {
				longitude -= autoSpinStep;
			} else {
				// Past a pole the image is reversed, so the sign flips to keep the spin moving
				// with the drag. When the velocity is zero, the decay below pushes it to π/1200,
				// which falls under π/480 and is reset, so zero stays zero.
				if (flipped)
					longitude += spinVelocityH;
				else
					longitude -= spinVelocityH;

				// reduce spin by small amount every 30 ms

				if (spinVelocityH > 0)
					spinVelocityH -= PI / 1200.0f;
				else
					spinVelocityH += PI / 1200.0f;

				// if spin is close to zero, reset to zero

				if (abs(spinVelocityH) < PI / 480.0f)
					spinVelocityH = 0.0f;

				// if there is vertical spin, apply it to latitude

				if (abs(spinVelocityV) > 0) {

					latitudeAccum += spinVelocityV;

					if (latitudeAccum > 2 * PI)
						latitudeAccum -= 2 * PI;
					if (latitudeAccum < 0)
						latitudeAccum += 2 * PI;

					// map the accumulated angle to latitude, flipping the view past the poles

					if (latitudeAccum < PI / 2.0f) {
						latitude = latitudeAccum;
						flipped = false;
					}

					// The accumulated angle maps to latitude as follows: 0.3 gives 0.3, unflipped;
					// 2.0 gives π−2.0 ≈ 1.14, flipped; 5.0 gives 5.0−2π ≈ −1.28, unflipped.
					// Latitude therefore stays within [−π/2, π/2].
					if (latitudeAccum >= PI / 2.0f && latitudeAccum < 3.0f * PI / 2.0f) {
						latitude = PI - latitudeAccum;
						flipped = true;
					}

					if (latitudeAccum >= 3.0f * PI / 2.0f) {
						latitude = latitudeAccum - 2 * PI;
						flipped = false;
					}

					// reduce vertical spin velocity by small amount every 30 ms

					if (spinVelocityV > 0)
						spinVelocityV -= PI / 2400.0f;
					else
						spinVelocityV += PI / 2400.0f;

					// if spin is close to zero, reset to zero

					if (abs(spinVelocityV) < PI / 480.0f)
						spinVelocityV = 0.0f;
				}
			}
		}

		// Drags and spin both change longitude, and it is wrapped here once per frame.
		if (longitude > 2 * PI)
			longitude -= 2 * PI;
		if (longitude < 0)
			longitude += 2 * PI;

		update();

		// zoom in and out

		if (mousePressed) {

			// The zoom changes by 1% per frame while the button is held, so its speed follows the
			// frame rate. The left button moves closer: 60 frames take 6.5 to about 3.56.
			if (inBox(165, controlRowY, 50, 50)) {
				viewRadius *= 0.99f;
				update();
			}

			if (inBox(265, controlRowY, 50, 50)) {
				viewRadius *= 1.01f;
				update();
			}
		}

		// draw edges

		stroke(0);

		// Because the target is the origin, this equals viewRadius. Depths within ±1.5 of it drive
		// the shading below.
		float maxdist = sqrt(eyeX * eyeX + eyeY * eyeY + eyeZ * eyeZ);

		for (int i = 0; i < nbedge[selectedItem]; i++) {

			int j = psedge1[selectedItem][i], k = psedge2[selectedItem][i];
			// Vertices are made relative to the eye before rotation.
			float startX = psx[selectedItem][j] - eyeX, startY = psy[selectedItem][j] - eyeY,
					startZ = psz[selectedItem][j] - eyeZ;
			float endX = psx[selectedItem][k] - eyeX, endY = psy[selectedItem][k] - eyeY,
					endZ = psz[selectedItem][k] - eyeZ;

			// Each edge is cut into 50 segments. This lets pieces behind the eye be dropped one by
			// one and lets the shading vary along the edge.
			for (int q = 0; q < 50; q++) {

				// rot maps the viewing direction onto +x, so a[0] is depth and a[1] and a[2] are
				// lateral offsets.
				float[] a = rot(startX + (endX - startX) * q / 50.0f, startY + (endY - startY) * q / 50.0f,
						startZ + (endZ - startZ) * q / 50.0f, viewAzimuth, viewElevation);
				float[] b = rot(startX + (endX - startX) * (q + 1) / 50.0f, startY + (endY - startY) * (q + 1) / 50.0f,
						startZ + (endZ - startZ) * (q + 1) / 50.0f, viewAzimuth, viewElevation);

				// Requiring positive depth at both ends avoids dividing by zero or by a negative
				// depth.
				if (a[0] > 0 && b[0] > 0) {

					// This is the perspective divide. A ratio of ±fieldOfView spans the width, so
					// 0.1 maps to 120.
					float startScreenX = map(a[1] / a[0], fieldOfView, -fieldOfView, 0, 480);
					float startScreenY = map(a[2] / a[0], fieldOfView, -fieldOfView, 0, 480);
					float endScreenX = map(b[1] / b[0], fieldOfView, -fieldOfView, 0, 480);
					float endScreenY = map(b[2] / b[0], fieldOfView, -fieldOfView, 0, 480);

					// The reversed output range puts a ratio of 0.1 at 360 instead.
					if (flipped) {
						startScreenX = map(a[1] / a[0], fieldOfView, -fieldOfView, 480, 0);
						startScreenY = map(a[2] / a[0], fieldOfView, -fieldOfView, 480, 0);
						endScreenX = map(b[1] / b[0], fieldOfView, -fieldOfView, 480, 0);
						endScreenY = map(b[2] / b[0], fieldOfView, -fieldOfView, 480, 0);
					}

					// map does not clamp. With maxdist 6.5, depth 5.0 gives black at weight 3, and
					// depth 8.0 gives gray 250 at weight 1.
					stroke(map(a[0], maxdist - 1.5f, 1.5f + maxdist, 0, 250));
					strokeWeight(map(a[0], maxdist - 1.5f, 1.5f + maxdist, 3, 1));

					line(startScreenX, startScreenY, endScreenX, endScreenY);
				}
			}
		}

		strokeWeight(1);
		noStroke();

		// draw toolbar

		fill(240);
		// Starting at −originX/zoom stretches the toolbar over the left margin.
		rect(-originX / zoom, 480, width / zoom, height / zoom - 480);

		stroke(0);
		line(0, 480, 480, 480);

		stroke(strokeColor);
		noFill();
		// Five tabs of 96 units span 480. mousePressed hit-tests the same boxes.
		for (int j = 0; j < 5; j++)
			rect(j * 96, 480, 96, 50);

		fill(strokeColor);
		textSize(35);
		textAlign(CENTER);
		for (int j = 0; j < 5; j++)
			text(name[j], j * 96 + 48, 520);

		noStroke();
		fill(50, 140, 250);
		rect(selectedItem * 96, 480, 96, 50);

		fill(255);
		text(name[selectedItem], selectedItem * 96 + 48, 520);

		noFill();
		stroke(strokeColor);
		strokeWeight(4);
		// The icons are centred at 190 and 290, inside the 50-unit hit boxes that draw checks at
		// 165 and 265.
		ellipse(190, controlRowY + 23, 30, 30);
		line(190 + 15 * sin(PI / 6.0f), controlRowY + 23 + 15 * cos(PI / 6.0f), 190 + 25 * sin(PI / 6.0f),
				controlRowY + 23 + 25 * cos(PI / 6.0f));
		ellipse(290, controlRowY + 23, 30, 30);
		line(290 + 15 * sin(PI / 6.0f), controlRowY + 23 + 15 * cos(PI / 6.0f), 290 + 25 * sin(PI / 6.0f),
				controlRowY + 23 + 25 * cos(PI / 6.0f));

		noStroke();
		fill(strokeColor);

		textSize(30);
		textAlign(CENTER);
		text("+", 190, controlRowY + 33);
		text("-", 290, controlRowY + 33);

		// A play triangle shows when auto spin is off and pause bars when it is on. The 215 to 265
		// box is toggled in mousePressed.
		if (!autoSpin)
			triangle(227, controlRowY + 10, 227, controlRowY + 40, 255, controlRowY + 25);
		else {
			rect(227, controlRowY + 10, 10, 30);
			rect(243, controlRowY + 10, 10, 30);
		}

		// show static text

		textSize(35);
		textAlign(CENTER);
		fill(0);
		text(psname[selectedItem], 240, listTop + 120);

		fill(50);
		textSize(25);
		text(nbface[selectedItem] + " faces", 240, listTop + 160);
		text(nbvert[selectedItem] + " vertices", 240, listTop + 190);
		text(nbedge[selectedItem] + " edges", 240, listTop + 220);
	}

	/**
	 * This undoes the translate and scale, then tests with strict bounds. With zoom 1.35 and
	 * originX 636, mouseX 900 maps to about 195.6.
	 */
	public boolean inBox(float x, float y, float boxWidth, float boxHeight) {
		return (mouseX - originX) / zoom > x && (mouseX - originX) / zoom < x + boxWidth && mouseY / zoom > y
				&& mouseY / zoom < y + boxHeight;
	}

	public void mouseDragged() {

		// Only drags over the model area rotate the view.
		if (mouseY / zoom < 480) {
			// A 480-unit vertical drag adds π, so a 48-unit drag adds π/10.
			latitudeAccum += map(mouseY / zoom - dragPrevY, 0, 480, 0, PI);

			if (latitudeAccum > 2 * PI)
				latitudeAccum -= 2 * PI;
			if (latitudeAccum < 0)
				latitudeAccum += 2 * PI;

			if (latitudeAccum < PI / 2.0f) {
				latitude = latitudeAccum;
				flipped = false;
			}
			if (latitudeAccum >= PI / 2.0f && latitudeAccum < 3.0f * PI / 2.0f) {
				latitude = PI - latitudeAccum;
				flipped = true;
			}
			if (latitudeAccum >= 3.0f * PI / 2.0f) {
				latitude = latitudeAccum - 2 * PI;
				flipped = false;
			}

			if (flipped)
				longitude += map((mouseX - originX) / zoom - dragPrevX, 0, 480, 0, PI);
			else
				longitude -= map((mouseX - originX) / zoom - dragPrevX, 0, 480, 0, PI);

			// The previous point is updated each event, so every event adds only its own motion.
			dragPrevX = (mouseX - originX) / zoom;
			dragPrevY = mouseY / zoom;
		}

		update();

		// Velocity is sampled at most every 30 ms. For example, 48 units in 40 ms gives 1.2 *
		// pi/480 * 10 = 0.0785 rad per 30 ms step, above the pi/60 (0.052) cutoff.
		if (millis() - lastDragTime > 30.0f) {

			// There is no release handler. The last sampled velocity remains after release, and
			// draw then applies and decays it as a fling.
			spinVelocityH = ((mouseX - originX) / zoom - dragSampleX) / (millis() - lastDragTime) * PI / 480.0f * 10.0f;
			spinVelocityV = (mouseY / zoom - dragSampleY) / (millis() - lastDragTime) * PI / 480.0f * 10.0f;

			// if spin is below the minimum, reset to zero

			if (abs(spinVelocityH) < minSpinH)
				spinVelocityH = 0.0f;
			if (abs(spinVelocityV) < minSpinV)
				spinVelocityV = 0.0f;

			// Resetting the sample point makes the next velocity measure only the newest window.
			lastDragTime = millis();
			dragSampleX = (mouseX - originX) / zoom;
			dragSampleY = mouseY / zoom;
		}
	}

	/**
	 * Resetting both reference points to the press position keeps the first drag event from
	 * jumping by the distance since the last gesture.
	 */
	public void mousePressed() {

		dragSampleX = (mouseX - originX) / zoom;
		dragSampleY = mouseY / zoom;

		dragPrevX = (mouseX - originX) / zoom;
		dragPrevY = mouseY / zoom;

		// switch tabs

		for (int i = 0; i < 5; i++)
			if (inBox(i * 96, 480, 96, 50))
				selectedItem = i;

		// autospinner

		if (millis() - lastClickTime > 300.0f) {
			// Any press within 300 ms of the last accepted one skips the spin toggle.
			lastClickTime = millis();

			// autospin

			if (inBox(215, controlRowY, 50, 50))
				autoSpin = !autoSpin;
		}
	}

	// camera perspective parameters

	float viewAzimuth = PI, viewElevation = 0;

	// rotates a point by the given azimuth and elevation

	public float[] rot(float x, float y, float z, float azimuth, float elevation) {

		// first, rotate around Z

		float rotatedX = sin(azimuth) * y + cos(azimuth) * x;
		float rotatedY = cos(azimuth) * y - sin(azimuth) * x;

		// then rotate around Y

		float[] outData = { 0, 0, 0 };
		// The Y rotation by elevation puts the view direction at (1, 0, 0). With azimuth and
		// elevation both 0, the point is unchanged.
		outData[0] = sin(elevation) * z + cos(elevation) * rotatedX;
		outData[2] = cos(elevation) * z - rotatedX * sin(elevation);

		// rotation around Z calculated above

		outData[1] = rotatedY;

		return outData;
	}

	/**
	 * Spherical coordinates become the eye position. For example, radius 6.5 at latitude 0 and
	 * longitude 0 gives eye (6.5, 0, 0), viewAzimuth atan2(0, −6.5) = π, and elevation 0.
	 */
	public void update() {

		eyeX = centerX + viewRadius * cos(latitude) * cos(longitude);
		eyeY = centerY + viewRadius * cos(latitude) * sin(longitude);
		eyeZ = centerZ + viewRadius * sin(latitude);

		float targetX = 0, targetY = 0, targetZ = 0;

		viewAzimuth = atan2(targetY - eyeY, targetX - eyeX);
		// Using atan instead of atan2 keeps the elevation within ±π/2.
		viewElevation = atan((targetZ - eyeZ) / sqrt((targetX - eyeX) * (targetX - eyeX) + (targetY - eyeY) * (targetY - eyeY)));
	}

	/**
	 * Processing runs settings before setup, so width and height are already the screen size when
	 * setup reads them.
	 */
	public void settings() {
		fullScreen();
	}
}
