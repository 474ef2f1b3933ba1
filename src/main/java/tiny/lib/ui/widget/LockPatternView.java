package tiny.lib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 grid of dots on which the user draws a pattern with one stroke. Each dot the stroke
 * passes is added once, in order, together with a dot that lies halfway between two picked dots;
 * when the finger lifts, the listener gets the cells drawn.
 */
public class LockPatternView extends View {

	/** One dot of the grid; the 9 instances are shared, so cells compare by identity. */
	public static final class Cell {
		private static final Cell[][] CELLS = new Cell[3][3];

		static {
			for (int row = 0; row < 3; row++) {
				for (int column = 0; column < 3; column++) {
					CELLS[row][column] = new Cell(row, column);
				}
			}
		}

		public final int row;
		public final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/** How the drawn pattern is shown: as entered, or marked wrong. */
	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternDetected(List<Cell> pattern);
	}

	private final ArrayList<Cell> pattern = new ArrayList<>(9);
	private final boolean[][] picked = new boolean[3][3];
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inProgress;
	private float touchX, touchY;
	private int regularColor = Color.WHITE;
	private int inProgressColor = Color.WHITE;
	private int correctColor = Color.GREEN;
	private int wrongColor = Color.RED;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setColor(Color.WHITE);
		setClickable(true);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	/** Colours of an unpicked dot, of picked dots while drawing, after a correct and after a wrong pattern. */
	public void setColors(int regular, int inProgress, int correct, int wrong) {
		regularColor = regular;
		inProgressColor = inProgress;
		correctColor = correct;
		wrongColor = wrong;
		invalidate();
	}

	/** Colour of the line that joins the picked dots. */
	public void setPatternPaintColor(int color) {
		pathPaint.setColor(color);
		invalidate();
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		for (boolean[] row : picked) {
			java.util.Arrays.fill(row, false);
		}
		displayMode = DisplayMode.Correct;
		inProgress = false;
		invalidate();
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + (column + 0.5f) * cellWidth();
	}

	private float centerY(int row) {
		return getPaddingTop() + (row + 0.5f) * cellHeight();
	}

	/** The dot whose inner circle holds the point, or null. */
	private Cell hit(float x, float y) {
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				if (Math.hypot(x - centerX(column), y - centerY(row)) <= radius) {
					return Cell.of(row, column);
				}
			}
		}
		return null;
	}

	private void add(Cell cell) {
		if (!picked[cell.row][cell.column]) {
			picked[cell.row][cell.column] = true;
			pattern.add(cell);
		}
	}

	private void pick(float x, float y) {
		Cell cell = hit(x, y);
		if (cell == null || picked[cell.row][cell.column]) {
			return;
		}
		if (!pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			if ((last.row + cell.row) % 2 == 0 && (last.column + cell.column) % 2 == 0) {
				add(Cell.of((last.row + cell.row) / 2, (last.column + cell.column) / 2));
			}
		}
		add(cell);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				clearPattern();
				inProgress = true;
				pick(touchX, touchY);
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getHistorySize(); i++) {
					pick(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				pick(touchX, touchY);
				break;
			case MotionEvent.ACTION_UP:
				pick(touchX, touchY);
				inProgress = false;
				if (!pattern.isEmpty() && listener != null) {
					listener.onPatternDetected(new ArrayList<>(pattern));
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				clearPattern();
				break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(cellWidth(), cellHeight()) * 0.12f;
		pathPaint.setStrokeWidth(radius * 0.6f);
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1), b = pattern.get(i);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), pathPaint);
		}
		if (inProgress && !pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, pathPaint);
		}
		int pickedColor = inProgress ? inProgressColor : displayMode == DisplayMode.Wrong ? wrongColor : correctColor;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				dotPaint.setColor(picked[row][column] ? pickedColor : regularColor);
				canvas.drawCircle(centerX(column), centerY(row), radius, dotPaint);
			}
		}
	}
}
