/*
 * Draws a scrolling plot of the latest OhmMapper samples on a canvas. The chosen display method
 * sets the y range through AxisParameter, and DrawTools draws the axes and grid. Each sample's
 * receivers are then drawn as dots: log10 resistance or resistivity colored by recording state, or
 * negated apparent depth colored by resistivity through ResistivityContour. The battery voltages
 * of the newest sample are printed in the top-left corner.
 */
package elrovia.bluetooth;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ApparentResistivityView {
    float TimeMin   = 0;
    float TimeMax   = 20; // measurement
    private AxisParameter pAxis  = new AxisParameter();
    private DrawingParameter pDrawPara = new DrawingParameter();

    public void ShowApparentResistivity(Canvas canvas, int h, int w, OhmMapperAcquisition ohmMapper, int iDisplayMethod){
        // TimeMax doubles as the number of sample slots across the x axis, 20 here.
        int nDataShown = (int)TimeMax;
        // receiver channel colors
        int[] redActive   = new int[]{255, 200, 200,   0,   0};
        int[] greenActive = new int[]{  0, 100, 255, 255,   0};
        int[] blueActive  = new int[]{  0,   0,   0,   0, 255};
        int[] redMuted    = new int[]{  0,  40,  80, 120, 160};
        int[] greenMuted  = new int[]{  0,  40,  80, 120, 160};
        int[] blueMuted   = new int[]{  0,  40,  80, 120, 160};

        long radius     = 10;
        float apres = 0;
        //Drawing data parameters
        float ScaleConstant = pDrawPara.ScaleConstant;
        DrawTools drawTools = new DrawTools();
        ResistivityContour contour = new ResistivityContour();

        // Sets yMin, yMax and the log flag before the scales below divide by the y range.
        switch(iDisplayMethod){
            case ProfileViewSettingsActivity.RESISTANCE_VIEW:
                pAxis.setResistanceView();
                break;
            case ProfileViewSettingsActivity.RESISTIVITY_VIEW:
                pAxis.setResistivityView();
                break;
            case ProfileViewSettingsActivity.MODEL_VIEW:
                pAxis.setModelView();
                break;
            default:
                pAxis.setModelView();
        }

        int ixSize = (int)(w * ScaleConstant);
        int iySize = (int)(h * ScaleConstant);

        //x-axis
        pAxis.xMin   = TimeMin;
        pAxis.xMax   = TimeMax;

        long xMargin = pDrawPara.xMarginLeft;
        long xMargin_right = pDrawPara.xMarginRight;
        long yMargin = pDrawPara.yMarginTop;
        long yMargin_bottom = pDrawPara.yMarginBottom;

        //axis appearance
        pAxis.xScale = (int)(ixSize - (xMargin + xMargin_right)) / (pAxis.xMax - pAxis.xMin);
        pAxis.yScale = (int)(iySize - (yMargin + yMargin_bottom)) / (pAxis.yMax - pAxis.yMin);

        //xAxis
        pAxis.xInt = TimeMax / 10f;

        // SetUp recomputes xInt from xMin and xMax as a tenth of the range, which is again 2 for 0
        // to 20.
        pAxis.SetUp(false);

        drawTools.ShowAxisWithGridlines(canvas, pDrawPara, pAxis);

        int ns = ohmMapper.ohmMapperData.size();
        // Up to nDataShown + 1 samples are plotted, for example ns = 50 gives iStart = 29 and the
        // 21 samples 29 to 49.
        int iStart = ns - nDataShown - 1;
        iStart = Math.max(iStart, 0);

        Paint paint = new Paint();
        paint.setTextSize(20);
        int ii = 0;
        for(int i = iStart; i < ns; i++){
            OhmMapperData ohm = (OhmMapperData)ohmMapper.ohmMapperData.get(i);
            //x
            float plotWidth = (float)(ixSize - 2 * xMargin);
            float sampleCount = (float)nDataShown;
            // The slot counter ii, not i, sets x, so the oldest shown sample sits at the left
            // margin. With 20 slots the 21st lands at xMargin + plotWidth.
            long x = (long) (ii * (plotWidth / sampleCount)) + xMargin;

            for(int j = 0; j < ohm.nReceiver; j++){
                float res;
                switch(iDisplayMethod){
                    case ProfileViewSettingsActivity.RESISTANCE_VIEW:
                        // Values are clipped at yMax so dots never rise above the plot top, but
                        // nothing clips them at yMin.
                        res = (float) Math.min(pAxis.yMax, Math.log10(ohm.resistance[j]));
                        break;
                    case ProfileViewSettingsActivity.RESISTIVITY_VIEW:
                        res = (float) Math.min(pAxis.yMax, Math.log10(ohm.resistivity[j]));
                        break;
                    case ProfileViewSettingsActivity.MODEL_VIEW:
                        res = Math.min(pAxis.yMax, ohm.apparentDepth[j] * -1.f);
                        apres = ohm.resistivity[j];
                        break;
                    default:
                        res = Math.min(pAxis.yMax, ohm.apparentDepth[j] * -1.f);
                        apres = ohm.resistivity[j];
                }

                // yMax maps to the top margin and y grows downward. In the resistivity view (0 to
                // 4), a log value of 3 sits one yScale below the top.
                long y = (long)((int)(yMargin + (pAxis.yMax - res) * pAxis.yScale));

                // draw
                if(iDisplayMethod == ProfileViewSettingsActivity.RESISTANCE_VIEW || iDisplayMethod == ProfileViewSettingsActivity.RESISTIVITY_VIEW){
                    if(ohm.bRecording == true){
                        if(ohm.bPause == true){
                            paint.setColor(Color.rgb(redActive[j] / 2, greenActive[j] / 2, blueActive[j] / 2));
                        }else{
                            paint.setColor(Color.rgb(redActive[j], greenActive[j], blueActive[j]));
                        }

                    }else{
                        paint.setColor(Color.rgb(redMuted[j], greenMuted[j], blueMuted[j]));
                    }
                }else{
                    paint.setColor(contour.GetColor(apres));
                }
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, radius, paint);

            }
            ii++;
            // Only the newest sample prints voltages. Any value under 10 is shown in red.
            if(i == ns - 1){ //display battery voltage
                if(ohm.transmitterBatteryVoltage < 10.){
                    paint.setColor(Color.RED);
                }else{
                    paint.setColor(Color.BLUE);
                }
                // display transmitter battery voltage
                String s = String.format("%.1f", ohm.transmitterBatteryVoltage);
                canvas.drawText(s, 20F, 40F, paint);

                // display receiver battery voltage
                for(int j = 0; j < ohm.nReceiver; j++){
                    if(ohm.receiverBatteryVoltage[j] < 10.){
                        paint.setColor(Color.RED);
                    }else{
                        paint.setColor(Color.GREEN);
                    }
                    s = String.format("%.1f", ohm.receiverBatteryVoltage[j]);
                    // Receiver voltages stack 20 pixels apart below the transmitter value at y =
                    // 40.
                    canvas.drawText(s, 20F, (j + 1)*20 + 40, paint);
                }
            }

        }
    }
}
