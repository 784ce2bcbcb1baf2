/*
 * Renders a grid of values as a filled colour map on an Android Canvas, using the band limits and
 * colours held in con (dBoundary, nContour). Each cell arrives as four ContourPoint corners. If
 * all four corners fall in one band, the cell is filled as one rectangle. Otherwise
 * DrawTetragonSub splits it into four quadrants, or Contour4 splits it into four triangles around
 * the centre, and Contour3 fills each triangle band by band with polygons cut at interpolated
 * boundary crossings. conset_refa builds the four corner values of a cell from a 2D array and
 * treats values below DATA_LIMIT as missing. paint and path are shared by every drawing call, and
 * MemoryAllocation must run before Contour4 or Contour3 because they reuse the buffers it creates.
 */
package elrovia.bluetooth;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class DrawContour {

	/**
	 * Capacity of line_point, which caps how many contour segments one Contour3 call can record.
	 */
	static int N_MAX_CONTOUR = 100;
	/**
	 * conset_refa treats a value below this as a missing sample.
	 */
	static float DATA_LIMIT = -9999.0f;

	ResistivityContour con;
	Path path;
	Paint paint;
	int iContour;
	/**
	 * When true, Contour3 strokes a black segment along each boundary crossing it found, drawn
	 * after the fills so the lines sit on top.
	 */
	boolean bContourLine;
	/**
	 * Vertex buffer for one band polygon in Contour3. Five slots cover the largest case: two
	 * points carried from the previous band, p3[1], and two new crossings.
	 */
	Point point[];
	/**
	 * Vertices of the last polygon Contour3 drew. Its final two entries are the crossings on the
	 * boundary shared with the next band.
	 */
	Point point_old[];
	/**
	 * Start and end of each contour segment found in the current triangle, indexed by nLine.
	 */
	Point line_point[][];
	/**
	 * Scratch triangle reused by Contour4. Contour3 reorders it in place.
	 */
	ContourPoint p3[];
	ContourPoint pc;

	/**
	 * Only creates the drawing objects. The buffers used by Contour4 and Contour3 come from
	 * MemoryAllocation.
	 */
	public DrawContour() {
		path = new Path();
		iContour = 0;
		con = new ResistivityContour();
		paint = new Paint();
		paint.setStrokeWidth(1);
		bContourLine = false;
	}

	public void MemoryAllocation() {

		pc = new ContourPoint();
		p3 = new ContourPoint[3];
		for (int i = 0; i < 3; i++) {
			p3[i] = new ContourPoint();
		}
		point = new Point[5];
		point_old = new Point[5];
		line_point = new Point[N_MAX_CONTOUR][2];

		for (int i = 0; i < 5; i++) {
			point[i] = new Point();
			point_old[i] = new Point();
		}
		for (int i = 0; i < N_MAX_CONTOUR; i++) {
			line_point[i][0] = new Point();
			line_point[i][1] = new Point();
		}
	}

	/**
	 * Plain mean of the c values of the first four entries, e.g. 1, 2, 3, 6 gives 3.
	 */
	float GetAverageValue(ContourPoint[] p4) {

		float fAve = 0.0f;
		for (int i = 0; i < 4; i++) {
			fAve += p4[i].c;
		}
		fAve = (float) (fAve / 4.0);
		return fAve;
	}

	/**
	 * Returns 1 when the cell lies at or below the first boundary, 2 when it lies at or above
	 * dBoundary[nc - 2], and 3 when it lies inside one band; each of these draws a single
	 * rectangle. Returns 0 after splitting the cell into four quadrants, each filled with the
	 * colour of its own mean value.
	 */
	int DrawTetragonSub(Canvas canvas, ContourPoint[] p4, long xOffs, long yOffs) {

	float fAve = 0.0f;
	double cMax = p4[0].c;
	double cMin = p4[0].c;
	int i;

	for (i = 1; i < 4; i++) {
		cMax = Math.max(cMax, p4[i].c);
		cMin = Math.min(cMin, p4[i].c);
	}

	// number of colour boundaries
	int nc = con.nContour;

	fAve = GetAverageValue(p4);

	// Only the largest corner is tested, so every corner is known to be in the lowest band.
	if (cMax <= con.dBoundary[0]) {
		paint.setColor(con.GetColorInt(0));
		paint.setStyle(Paint.Style.FILL);

		Rect rect = SetRect(p4,xOffs,yOffs);
		canvas.drawRect(rect, paint);
		return 1;
	}

	if (cMin >= con.dBoundary[nc - 2]) {
		paint.setColor(con.GetColorInt(nc - 1));
		paint.setStyle(Paint.Style.FILL);

		Rect rect = SetRect(p4,xOffs,yOffs);
		canvas.drawRect(rect, paint);
		return 2;
	}

	// Unlike Contour4, a cell inside one band is coloured from its mean through GetColor rather
	// than from the band index.
	for (i = 0; i < nc; i++) {

		if (i < nc - 1) {

			if (cMin >= con.dBoundary[i] && cMax <= con.dBoundary[i + 1]) {
				paint.setColor(con.GetColor(fAve));

				Rect rect = SetRect(p4,xOffs,yOffs);
				canvas.drawRect(rect, paint);
				return 3;
			}
		}
	}

	ContourPoint pc = new ContourPoint();
	ContourPoint p_top = new ContourPoint();
	ContourPoint p_bottom = new ContourPoint();
	ContourPoint p_left = new ContourPoint();
	ContourPoint p_right = new ContourPoint();
	ContourPoint p4sub[] = new ContourPoint[4];

	for(i=0;i<4;i++){
		p4sub[i] = new ContourPoint();
	}
	// Centre point: the mean of the four corners in value and position.
	pc.c = 0.0;
	pc.x = 0.0f;
	pc.y = 0.0f;
	for (i = 0; i < 4; i++) {
		pc.c += p4[i].c;
		pc.x += p4[i].x;
		pc.y += p4[i].y;
	}
	pc.c /= 4.0;
	pc.x /= 4.0f;
	pc.y /= 4.0f;

	// Edge midpoints. Their names follow the corner layout that the quadrant comments below use,
	// with p4[0] upper left, p4[1] lower left, p4[2] lower right and p4[3] upper right.
	p_top.c = (p4[0].c + p4[3].c) * 0.5;
	p_top.x = (p4[0].x + p4[3].x) / 2;
	p_top.y = (p4[0].y + p4[3].y) / 2;

	p_left.c = (p4[0].c + p4[1].c) * 0.5;
	p_left.x = (p4[0].x + p4[1].x) / 2;
	p_left.y = (p4[0].y + p4[1].y) / 2;

	p_bottom.c = (p4[1].c + p4[2].c) * 0.5;
	p_bottom.x = (p4[1].x + p4[2].x) / 2;
	p_bottom.y = (p4[1].y + p4[2].y) / 2;

	p_right.c = (p4[2].c + p4[3].c) * 0.5;
	p_right.x = (p4[2].x + p4[3].x) / 2;
	p_right.y = (p4[2].y + p4[3].y) / 2;


//左上の四角形
	p4sub[0].Copy(p4[0]);
	// Each quadrant is loaded so that entries 0 and 2 are diagonal corners, which SetRect needs in
	// order to span it.
	p4sub[1].Copy(p_left);
	p4sub[2].Copy(pc);
	p4sub[3].Copy(p_top);

	fAve = GetAverageValue(p4sub);
	paint.setColor(con.GetColor(fAve));

	Rect rect = SetRect(p4sub,xOffs,yOffs);
	canvas.drawRect(rect, paint);

// 左下の四角形
	p4sub[0].Copy(p_left);
	p4sub[1].Copy(p4[1]);
	p4sub[2].Copy(p_bottom);
	p4sub[3].Copy(pc);

	fAve = GetAverageValue(p4sub);
	paint.setColor(con.GetColor(fAve));

	Rect rect1 = SetRect(p4sub,xOffs,yOffs);
	canvas.drawRect(rect1, paint);

// 右下の四角形
	p4sub[0].Copy(pc);
	p4sub[1].Copy(p_bottom);
	p4sub[2].Copy(p4[2]);
	p4sub[3].Copy(p_right);

	fAve = GetAverageValue(p4sub);
	paint.setColor(con.GetColor(fAve));

	Rect rect2 = SetRect(p4sub,xOffs,yOffs);
	canvas.drawRect(rect2, paint);

// 右上の四角形
	p4sub[0].Copy(p_top);
	p4sub[1].Copy(pc);
	p4sub[2].Copy(p_right);
	p4sub[3].Copy(p4[3]);

	fAve = GetAverageValue(p4sub);
	paint.setColor(con.GetColor(fAve));

	Rect rect3 = SetRect(p4sub,xOffs,yOffs);
	canvas.drawRect(rect3, paint);

	return 0;
	}

	/**
	 * Fills the whole cell with the colour of its mean value, with no band test and no split. It
	 * draws with whatever style the shared paint currently holds.
	 */
	int DrawTetragon(Canvas canvas,ContourPoint[] p4, long xOffs, long yOffs) {


	float fAve = 0.0f;
	for (int i = 0; i < 4; i++) {
		fAve += p4[i].c;
	}
	fAve = (float) (fAve / 4.0);

	paint.setColor(con.GetColor(fAve));

	Rect rect = SetRect(p4,xOffs,yOffs);
	canvas.drawRect(rect, paint);

	return 1;
	}

	/**
	 * Builds a rectangle from diagonal corners pp[0] and pp[2], shifted by the offsets.
	 * Coordinates are truncated to int. Vertical edges are ordered so that top is never below low,
	 * but horizontal ones are not, e.g. pp[0] = (10.7, 40), pp[2] = (20, 30) with offsets 5, 5
	 * gives left 15, top 35, right 25, low 45.
	 */
	private Rect SetRect(ContourPoint[] pp, long xOffs, long yOffs){

		int left = (int)pp[0].x + (int)xOffs;
		int right = (int)pp[2].x + (int)xOffs;
		int top;
		int low;
		if(pp[2].y >= pp[0].y) {
			top = (int)pp[0].y + (int)yOffs;
			low = (int)pp[2].y + (int)yOffs;
		}
		else{
			low = (int)pp[0].y + (int)yOffs;
			top = (int)pp[2].y + (int)yOffs;
		}

		Rect rect = new Rect(left, top, right, low);

		return rect;
	}

	/**
	 * Returns 1, 2 or 3 when the whole cell takes one colour and is drawn as a rectangle, and 0
	 * after handing four triangles to Contour3. It uses the shared pc and p3, so MemoryAllocation
	 * must have run first.
	 */
	int Contour4(Canvas canvas, ContourPoint[] p4, boolean bDraw) {


		int i;
		// number of colour boundaries
		int nc = con.nContour;
		double cMax = p4[0].c;
		double cMin = p4[0].c;
		for (i = 0; i < 4; i++) {
			cMax = Math.max(cMax, p4[i].c);
			cMin = Math.min(cMin, p4[i].c);
		}

		// The rectangle is built straight from p4[0] and p4[2], without the ordering or offsets
		// that SetRect applies.
		if (cMax <= con.dBoundary[0]) {
			paint.setColor(con.GetColorInt(0));
			paint.setStyle(Paint.Style.FILL);

			Rect rect = new Rect((int)p4[0].x, (int)p4[0].y, (int)p4[2].x, (int)p4[2].y);
			canvas.drawRect(rect, paint);
			return 1;
		}
		if (cMin >= con.dBoundary[nc - 2]) {
			paint.setColor(con.GetColorInt(nc - 1));
			paint.setStyle(Paint.Style.FILL);

			Rect rect = new Rect((int)p4[0].x, (int)p4[0].y, (int)p4[2].x, (int)p4[2].y);
			canvas.drawRect(rect, paint);
			return 2;
		}

		for (i = 0; i < nc; i++) {

			if (i < nc - 1) {

				if (cMin >= con.dBoundary[i] && cMax <= con.dBoundary[i + 1]) {
					paint.setColor(con.GetColorInt(i + 1));
					paint.setStyle(Paint.Style.FILL);

					Rect rect = new Rect((int)p4[0].x, (int)p4[0].y, (int)p4[2].x, (int)p4[2].y);
					canvas.drawRect(rect, paint);
					return 3;
				}
			}
		}

		// Centre of the cell, shared as the apex of all four triangles.
		pc.c = 0.0;
		pc.x = 0.0f;
		pc.y = 0.0f;
		for (i = 0; i < 4; i++) {
			pc.c += p4[i].c;
			pc.x += p4[i].x;
			pc.y += p4[i].y;
		}
		pc.c /= 4.0;
		pc.x /= 4.0f;
		pc.y /= 4.0f;

		// p3 is reloaded before every call because Contour3 sorts its entries in place by swapping
		// their values.
		p3[0].Copy(pc);
		p3[1].Copy(p4[0]);
		p3[2].Copy(p4[1]);
		Contour3(canvas, p3);

		p3[0].Copy(pc);
		p3[1].Copy(p4[1]);
		p3[2].Copy(p4[2]);
		Contour3(canvas, p3);

		p3[0].Copy(pc);
		p3[1].Copy(p4[2]);
		p3[2].Copy(p4[3]);
		Contour3(canvas, p3);

		p3[0].Copy(pc);
		p3[1].Copy(p4[3]);
		p3[2].Copy(p4[0]);
		Contour3(canvas, p3);

		return 0;
	}

	/**
	 * Returns -1 when there are fewer than two colours, and 0, 1 or 2 when the triangle is filled
	 * with one colour. Returns 3 after drawing one polygon per band the triangle crosses, lowest
	 * band first. Polygon i covers the part between boundaries i - 1 and i and takes colour i.
	 * Example with boundaries 10, 20, 30, nc = 4 and sorted values 5, 15, 25: a triangle in colour
	 * 0, then a five-point polygon in colour 1, then a triangle in colour 2.
	 */
	int Contour3(Canvas canvas,ContourPoint[] p3) {


		boolean bDraw = false;
		boolean bPass2 = false;
		boolean bLastDraw = false;
		int i;
		int j;
		int n;
		// number of colour boundaries
		int nc = con.nContour;
		int nLine = 0;

		// The checks below read dBoundary[nc - 2], which needs nc of at least 2.
		if (nc < 2) {
			return -1;
		}

		// sort the three vertices by ascending value
		if (p3[0].c > p3[1].c) {
			Swap(p3[0], p3[1]);
		}
		if (p3[1].c > p3[2].c) {
			Swap(p3[1], p3[2]);
		}
		if (p3[0].c > p3[1].c) {
			Swap(p3[0], p3[1]);
		}

		paint.setStyle(Paint.Style.FILL);

		// After sorting, testing the top value alone is enough to place the whole triangle in the
		// lowest band.
		if (p3[2].c <= con.dBoundary[0]) {

			paint.setColor(con.GetColorInt(0));

			path.moveTo(p3[0].x, p3[0].y);
			path.lineTo(p3[1].x, p3[1].y);
			path.lineTo(p3[2].x, p3[2].y);
			path.lineTo(p3[0].x, p3[0].y);
			path.close();
			canvas.drawPath(path, paint);

			path.reset();

			return 0;
		}

		// Uses a strict comparison here, while Contour4 and DrawTetragonSub use >= for the same
		// top band.
		if (p3[0].c > con.dBoundary[nc - 2]) {


			paint.setColor(con.GetColorInt(nc - 1));

			path.moveTo(p3[0].x, p3[0].y);
			path.lineTo(p3[1].x, p3[1].y);
			path.lineTo(p3[2].x, p3[2].y);
			path.lineTo(p3[0].x, p3[0].y);
			path.close();
			canvas.drawPath(path, paint);

			path.reset();

			return 1;
		}

		n = 0;
		for (i = 0; i < nc; i++) {

			if (i < nc - 1) {
				//○三角形が一カラーの場合には、端から端まで描画
				if (p3[0].c >= con.dBoundary[i] && p3[2].c <= con.dBoundary[i + 1]) {


					paint.setColor(con.GetColorInt(i + 1));

					path.moveTo(p3[0].x, p3[0].y);
					path.lineTo(p3[1].x, p3[1].y);
					path.lineTo(p3[2].x, p3[2].y);
					path.lineTo(p3[0].x, p3[0].y);
					path.close();
					canvas.drawPath(path, paint);


					path.reset();

					return 2;
				}
			}

			// Boundary i crosses this triangle, so the polygon for the region just below it is
			// built here.
			if (p3[0].c <= con.dBoundary[i] && p3[2].c >= con.dBoundary[i]) {

				// Later polygons start from the previous polygon's last two crossings in reverse
				// order. The shared edge is then walked backwards and the outline does not cross
				// itself.
				if (bDraw) {
					point[0].x = point_old[n - 1].x;
					point[0].y = point_old[n - 1].y;
					point[1].x = point_old[n - 2].x;
					point[1].y = point_old[n - 2].y;
					n = 2;
				}
				if (!bDraw) {
					n = 0;
					point[0].x = p3[0].x;
					point[0].y = p3[0].y;
					n++;
				}

				// With p3[1] above the boundary, the cut runs across edges 0-1 and 0-2. Otherwise
				// it runs across edges 1-2 and 0-2, and p3[1] becomes a vertex of the polygon.
				if (p3[1].c > con.dBoundary[i]) {

					//左側の線の分点を描画
					point[n].x = Middle(p3[0], p3[1], con.dBoundary[i]).x;
					point[n].y = Middle(p3[0], p3[1], con.dBoundary[i]).y;
					line_point[nLine][0].x = point[n].x;
					line_point[nLine][0].y = point[n].y;
					n++;
					//右側の線の分点を描画
					point[n].x = Middle(p3[0], p3[2], con.dBoundary[i]).x;
					point[n].y = Middle(p3[0], p3[2], con.dBoundary[i]).y;

					line_point[nLine][1].x = point[n].x;
					line_point[nLine][1].y = point[n].y;
					n++;
					nLine++;
				} else {
					//下側の線の分点を描画

					//p3[1]のｘ，ｙ座標を描画（一回だけ）
					if (!bPass2) {
						// bPass2 keeps p3[1] in exactly one polygon, the first one that reaches
						// it.
						point[n].x = p3[1].x;
						point[n].y = p3[1].y;
						n++;
						bPass2 = true;
					}

					point[n].x = Middle(p3[1], p3[2], con.dBoundary[i]).x;
					point[n].y = Middle(p3[1], p3[2], con.dBoundary[i]).y;

					line_point[nLine][0].x = point[n].x;
					line_point[nLine][0].y = point[n].y;
					n++;

					//右側の線の分点を描画
					point[n].x = Middle(p3[0], p3[2], con.dBoundary[i]).x;
					point[n].y = Middle(p3[0], p3[2], con.dBoundary[i]).y;

					line_point[nLine][1].x = point[n].x;
					line_point[nLine][1].y = point[n].y;
					n++;
					nLine++;
				}

				// The region below boundary i and above boundary i - 1 takes colour i, matching
				// the single-band cases where the band above boundary i uses colour i + 1.
				paint.setColor(con.GetColorInt(i));


				path.moveTo(point[0].x, point[0].y);
				for (j = 1; j < n; j++) {

					path.lineTo(point[j].x, point[j].y);
				}
				path.lineTo(point[0].x, point[0].y);
				path.close();
				canvas.drawPath(path, paint);

				bDraw = true;
				path.reset();

				//次の三角形に接する頂点の座標を残す
				for (j = 0; j < n; j++) {
					// Saved so the next band, or the closing polygon, can begin on this boundary.
					point_old[j].x = point[j].x;
					point_old[j].y = point[j].y;
				}
			}

			//3点を描画すべきとき
			// Past the last boundary, the rest of the triangle takes the last colour.
			if ((p3[2].c <= con.dBoundary[i] || i == nc - 1) && !bLastDraw) {

				//前の図形に接する頂点の座標を保持
				point[0].x = point_old[n - 1].x;
				// Closing polygon for the region above the last crossed boundary: the last two
				// crossings, p3[1] if no polygon has used it yet, and p3[2]. In the example 5, 15,
				// 25 this fires at boundary 30 and yields a triangle.
				point[0].y = point_old[n - 1].y;
				point[1].x = point_old[n - 2].x;
				point[1].y = point_old[n - 2].y;

				n = 2;

				if (!bPass2) {

					//p3[1]の座標を描画
					point[n].x = p3[1].x;
					point[n].y = p3[1].y;
					n++;
				}

				//p3[2]の座標を描画
				point[n].x = p3[2].x;
				point[n].y = p3[2].y;
				n++;

				paint.setColor(con.GetColorInt(i));

				path.moveTo(point[0].x, point[0].y);

				for (j = 1; j < n; j++) {
					path.lineTo(point[j].x, point[j].y);
				}

				path.lineTo(point[0].x, point[0].y);
				path.close();
				canvas.drawPath(path, paint);

				path.reset();
				break;
			}
		}
		// Segments are drawn after all fills of this triangle, so fills from this triangle never
		// hide them.
		if (bContourLine) {
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);

			for (i = 0; i < nLine; i++) {

				float x1 = line_point[i][0].x;
				float y1 = line_point[i][0].y;
				float x2 = line_point[i][1].x;
				float y2 = line_point[i][1].y;

				canvas.drawLine(x1, y1, x2, y2, paint);

			}
		}

		return 3;

	}


	/**
	 * Exchanges field values rather than references, so the objects stay at the same positions in
	 * their array while their contents trade places.
	 */
	void Swap(ContourPoint p1, ContourPoint p2) {

		//交換後のp1 をp3に
		//p2 → p1
		//p3 → p2

		ContourPoint p3 = new ContourPoint();

		p3.x = p1.x;
		p3.y = p1.y;
		p3.c = p1.c;

		p1.x = p2.x;
		p1.y = p2.y;
		p1.c = p2.c;

		p2.x = p3.x;
		p2.y = p3.y;
		p2.c = p3.c;

	}

	/**
	 * Linear interpolation for the point on segment p1 to p2 where the value equals c. Example: p1
	 * = (0, 0) with c 5 and p2 = (20, 0) with c 25, target 10, gives x = 0 + 20 / 20 * 5 = 5. The
	 * result is truncated to a whole number.
	 */
	ContourPoint Middle(ContourPoint p1, ContourPoint p2, double c) {

	ContourPoint cp = new ContourPoint();
	double x;
	double y;
	// Equal end values would divide by zero, so p1's position is returned instead.
	if (p2.c != p1.c) {
		x = p1.x + (double)(p2.x - p1.x) / (p2.c - p1.c) * (c - p1.c);
		y = p1.y + (double)(p2.y - p1.y) / (p2.c - p1.c) * (c - p1.c);
	}
	else {
		x = p1.x;
		y = p1.y;
	}

	cp.c = c;
	cp.x = (long)x;
	cp.y = (long)y;

	return cp;
	}

	// Fills pp with the four corner values of the cell around (i, j);
	// returns 0 when a required neighbour has no data.
	int conset_refa(float[][] fRho_old, float pp[], int i, int j, int kx, int ky) {

		// pp gets the four corners of the cell around node (i, j): pp[0] toward lower i and lower
		// j, pp[1] lower i and higher j, pp[2] higher i and higher j, pp[3] higher i and lower j.
		// At a grid edge or corner, corners on the border use the node value or an edge midpoint
		// instead of a four-value average. Neighbours at i + 1 and j + 1 are read, so kx and ky
		// must be at least 2.
		if (j == 0) {
			if (i == 0) {
				if (fRho_old[i][j] < DATA_LIMIT) {
					return 0;
				}
				if (fRho_old[i][j + 1] < DATA_LIMIT) {
					return 0;
				}
				if (fRho_old[i + 1][j + 1] < DATA_LIMIT) {
					return 0;
				}
				if (fRho_old[i + 1][j] < DATA_LIMIT) {
					return 0;
				}
				pp[0] = fRho_old[i][j];
				pp[1] = (fRho_old[i][j] + fRho_old[i][j + 1]) / 2.0f;
				pp[2] = (fRho_old[i][j] + fRho_old[i][j + 1] + fRho_old[i + 1][j + 1] + fRho_old[i + 1][j]) / 4.0f;
				pp[3] = (fRho_old[i][j] + fRho_old[i + 1][j]) / 2.0f;
				return 1;
			}
			if (i == kx - 1) {
				if (fRho_old[i][j] < DATA_LIMIT) {
					return 0;
				}
				if (fRho_old[i][j + 1] < DATA_LIMIT) {
					return 0;
				}
				if (fRho_old[i - 1][j + 1] < DATA_LIMIT) {
					return 0;
				}
				if (fRho_old[i - 1][j] < DATA_LIMIT) {
					return 0;
				}
				pp[0] = (fRho_old[i][j] + fRho_old[i - 1][j]) / 2.0f;
				pp[1] = (fRho_old[i][j] + fRho_old[i - 1][j] + fRho_old[i - 1][j + 1] + fRho_old[i][j + 1]) / 4.0f;
				pp[2] = (fRho_old[i][j] + fRho_old[i][j + 1]) / 2.0f;
				pp[3] = fRho_old[i][j];
				return 1;
			}
			// Edge cells with j == 0: the node and its j + 1 neighbour are required. Other
			// neighbours that are missing are replaced by the node or by d3, so the average leans
			// toward values that exist.
			float d1 = fRho_old[i - 1][j];
			float d2 = fRho_old[i - 1][j + 1];
			float d3 = fRho_old[i][j + 1];
			float d4 = fRho_old[i + 1][j + 1];
			float d5 = fRho_old[i + 1][j];
			if (fRho_old[i][j] < DATA_LIMIT) {
				return 0;
			}
			if (fRho_old[i][j + 1] < DATA_LIMIT) {
				return 0;
			}
			if (fRho_old[i - 1][j + 1] < DATA_LIMIT) {
				d2 = d3;
			}
			if (fRho_old[i - 1][j] < DATA_LIMIT) {
				d1 = fRho_old[i][j];
			}
			if (fRho_old[i + 1][j + 1] < DATA_LIMIT) {
				d4 = d3;
			}
			if (fRho_old[i + 1][j] < DATA_LIMIT) {
				d5 = fRho_old[i][j];
			}
			pp[0] = (fRho_old[i][j] + d1) / 2.0f;
			pp[1] = (fRho_old[i][j] + d1 + d2 + d3) / 4.0f;
			pp[2] = (fRho_old[i][j] + d3 + d4 + d5) / 4.0f;
			pp[3] = (fRho_old[i][j] + d5) / 2.0f;
			return 1;
		}

		// Mirror of the j == 0 case along the opposite edge: here the j - 1 neighbour is required.
		if (j == ky - 1) {
			if (i == 0) {
				if (fRho_old[i][j] < DATA_LIMIT) {
					return 0;
				}
				if (fRho_old[i][j - 1] < DATA_LIMIT) {
					return 0;
				}
				if (fRho_old[i + 1][j - 1] < DATA_LIMIT) {
					return 0;
				}
				if (fRho_old[i + 1][j] < DATA_LIMIT) {
					return 0;
				}
				pp[0] = (fRho_old[i][j] + fRho_old[i][j - 1]) / 2.0f;
				pp[1] = fRho_old[i][j];
				pp[2] = (fRho_old[i][j] + fRho_old[i + 1][j]) / 2.0f;
				pp[3] = (fRho_old[i][j] + fRho_old[i + 1][j] + fRho_old[i + 1][j - 1] + fRho_old[i][j - 1]) / 4.0f;
				return 1;
			}
			if (i == kx - 1) {
				if (fRho_old[i][j] < DATA_LIMIT) {
					return 0;
				}
				if (fRho_old[i][j - 1] < DATA_LIMIT) {
					return 0;
				}
				if (fRho_old[i - 1][j - 1] < DATA_LIMIT) {
					return 0;
				}
				if (fRho_old[i - 1][j] < DATA_LIMIT) {
					return 0;
				}
				pp[0] = (fRho_old[i][j] + fRho_old[i - 1][j - 1] + fRho_old[i - 1][j] + fRho_old[i][j - 1]) / 4.0f;
				pp[1] = (fRho_old[i][j] + fRho_old[i - 1][j]) / 2.0f;
				pp[2] = fRho_old[i][j];
				pp[3] = (fRho_old[i][j] + fRho_old[i][j - 1]) / 2.0f;
				return 1;
			}
			float d3 = fRho_old[i - 1][j - 1];
			float d1 = fRho_old[i - 1][j];
			float d2 = fRho_old[i + 1][j];
			float d4 = fRho_old[i + 1][j - 1];
			if (fRho_old[i][j] < DATA_LIMIT) {
				return 0;
			}
			if (fRho_old[i][j - 1] < DATA_LIMIT) {
				return 0;
			}
			if (fRho_old[i - 1][j - 1] < DATA_LIMIT) {
				d3 = fRho_old[i][j - 1];
			}
			if (fRho_old[i - 1][j] < DATA_LIMIT) {
				d1 = fRho_old[i][j];
			}
			if (fRho_old[i + 1][j - 1] < DATA_LIMIT) {
				d4 = fRho_old[i][j - 1];
			}
			if (fRho_old[i + 1][j] < DATA_LIMIT) {
				d2 = fRho_old[i][j];
			}
			pp[0] = (fRho_old[i][j] + d3 + d1 + fRho_old[i][j - 1]) / 4.0f;
			pp[1] = (fRho_old[i][j] + d1) / 2.0f;
			pp[2] = (fRho_old[i][j] + d2) / 2.0f;
			pp[3] = (fRho_old[i][j] + d2 + d4 + fRho_old[i][j - 1]) / 4.0f;
			return 1;
		}

		// Edge cells with i == 0: only a missing (i, j + 1) is replaced, by (i + 1, j + 1). Every
		// other missing neighbour returns 0.
		if (i == 0) {
			float d1 = fRho_old[i][j + 1];
			float d2 = fRho_old[i + 1][j + 1];
			if (fRho_old[i][j] < DATA_LIMIT) {
				return 0;
			}
			if (fRho_old[i][j - 1] < DATA_LIMIT) {
				return 0;
			}
			if (fRho_old[i + 1][j - 1] < DATA_LIMIT) {
				return 0;
			}
			if (fRho_old[i + 1][j] < DATA_LIMIT) {
				return 0;
			}
			if (fRho_old[i][j + 1] < DATA_LIMIT) {
				d1 = d2;
			}
			if (fRho_old[i + 1][j + 1] < DATA_LIMIT) {
				return 0;
			}
			pp[0] = (fRho_old[i][j] + fRho_old[i][j - 1]) / 2.0f;
			pp[1] = (fRho_old[i][j] + d1) / 2.0f;
			pp[2] = (fRho_old[i][j] + d1 + d2 + fRho_old[i + 1][j]) / 4.0f;
			pp[3] = (fRho_old[i][j] + fRho_old[i + 1][j] + fRho_old[i + 1][j - 1] + fRho_old[i][j - 1]) / 4.0f;
			return 1;
		}

		// Edge cells with i == kx - 1: only a missing (i, j + 1) is replaced, by the node.
		if (i == kx - 1) {
			float d1 = fRho_old[i][j + 1];
			if (fRho_old[i][j] < DATA_LIMIT) {
				return 0;
			}
			if (fRho_old[i][j + 1] < DATA_LIMIT) {
				d1 = fRho_old[i][j];
			}
			if (fRho_old[i][j - 1] < DATA_LIMIT) {
				return 0;
			}
			if (fRho_old[i - 1][j + 1] < DATA_LIMIT) {
				return 0;
			}
			if (fRho_old[i - 1][j - 1] < DATA_LIMIT) {
				return 0;
			}
			if (fRho_old[i - 1][j] < DATA_LIMIT) {
				return 0;
			}
			pp[0] = (fRho_old[i][j] + fRho_old[i - 1][j - 1] + fRho_old[i - 1][j] + fRho_old[i][j - 1]) / 4.0f;
			pp[1] = (fRho_old[i][j] + fRho_old[i - 1][j] + fRho_old[i - 1][j + 1] + d1) / 4.0f;
			pp[2] = (fRho_old[i][j] + d1) / 2.0f;
			pp[3] = (fRho_old[i][j] + fRho_old[i][j - 1]) / 2.0f;
		}
		else {
			// Interior cell: each corner averages the node with its three neighbours toward that
			// corner. Example: node 8 with neighbours 4, 6 and 2 toward one corner gives (8 + 4 +
			// 6 + 2) / 4 = 5.
			float d6 = fRho_old[i - 1][j - 1];
			float d1 = fRho_old[i - 1][j];
			float d2 = fRho_old[i - 1][j + 1];
			float d3 = fRho_old[i][j + 1];
			float d4 = fRho_old[i + 1][j + 1];
			float d5 = fRho_old[i + 1][j];
			float d7 = fRho_old[i + 1][j - 1];
			if (fRho_old[i][j] < DATA_LIMIT) {
				return 0;
			}
			// A missing (i, j + 1) is replaced by (i + 1, j + 1), then by (i - 1, j + 1), then by
			// the node. d2 and d4 fall back to this d3 further down, so this must run first.
			if (fRho_old[i][j + 1] < DATA_LIMIT) {
				if (fRho_old[i + 1][j + 1] > DATA_LIMIT) {
					d3 = fRho_old[i + 1][j + 1];
				}
				else if (fRho_old[i - 1][j + 1] > DATA_LIMIT) {
					d3 = fRho_old[i - 1][j + 1];
				}
				else {
					d3 = fRho_old[i][j];
				}
			}
			if (fRho_old[i][j - 1] < DATA_LIMIT) {
				return 0;
			}
			if (fRho_old[i - 1][j + 1] < DATA_LIMIT) {
				d2 = d3;
			}
			if (fRho_old[i - 1][j - 1] < DATA_LIMIT) {
				d6 = fRho_old[i][j - 1];
			}
			if (fRho_old[i - 1][j] < DATA_LIMIT) {
				d1 = fRho_old[i][j];
			}
			if (fRho_old[i + 1][j] < DATA_LIMIT) {
				d5 = fRho_old[i][j];
			}
			if (fRho_old[i + 1][j - 1] < DATA_LIMIT) {
				d7 = fRho_old[i][j - 1];
			}
			if (fRho_old[i + 1][j + 1] < DATA_LIMIT) {
				d4 = d3;
			}
			pp[0] = (fRho_old[i][j] + d6 + d1 + fRho_old[i][j - 1]) / 4.0f;
			pp[1] = (fRho_old[i][j] + d1 + d2 + d3) / 4.0f;
			pp[2] = (fRho_old[i][j] + d3 + d4 + d5) / 4.0f;
			pp[3] = (fRho_old[i][j] + d5 + d7 + fRho_old[i][j - 1]) / 4.0f;
		}

		return 1;
	}
}
