/*
 * Custom view that redraws the current line of the application-wide OhmMapper document through
 * DrawChart. Its NextLine and PreviousLine only move the document's position, so callers must
 * invalidate the view afterward to see the change.
 */
package elrovia.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ChartViewReview extends View {
  private   Context mContext;
  DrawChart mChart;

  public ChartViewReview(Context context, AttributeSet attr){
    super(context, attr);
    mContext = context;
    mChart = new DrawChart();
  }

  @Override
  protected void onDraw(Canvas canvas){
    System.out.printf("onDraw in ChartViewReview\n");
    int w = getWidth();
    int h = getHeight();

    Activity activity       = (Activity)getContext ();
    Globals globals         = (Globals)activity.getApplication();
    canvas.drawColor(Color.WHITE);

    Paint paint = new Paint();
    paint.setTextSize(20);

    // The display method comes from the "pref" preferences and defaults to the resistance view.
    int iDisplayMethod = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("iDisplayMethod", ProfileViewSettingsActivity.RESISTANCE_VIEW);

    // With no lines loaded only the white background is drawn.
    if(globals.ohmDoc.getNumberOfLines() > 0){
      mChart.ShowOhmMapperData(canvas, h, w, globals.ohmDoc, iDisplayMethod);

    }
  }

  /**
   * Changes the shared document, so any other view reading globals.ohmDoc also sees the new line.
   */
  public void NextLine(){
    Activity activity = (Activity)getContext();
    Globals globals   = (Globals)activity.getApplication();
    globals.ohmDoc.NextLine();
  }

  public void PreviousLine(){
    Activity activity = (Activity)getContext();
    Globals globals   = (Globals)activity.getApplication();
    globals.ohmDoc.PreviousLine();
  }
}
