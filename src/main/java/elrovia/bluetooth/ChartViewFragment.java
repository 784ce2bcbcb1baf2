/*
 * Fragment that shows the chart review layout and wires the next-line and previous-line buttons.
 * Each click finds the ChartViewReview view in the host activity, moves the shared document's
 * current line through it, and invalidates the view so it redraws that line. The fragment is
 * retained across configuration changes.
 */
package elrovia.bluetooth;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class ChartViewFragment extends Fragment {

    Button btn_next_line;
    Button btn_previous_line;

    @Override
    public void onStart() {
        super.onStart();

        // link button
        btn_next_line = (Button)getActivity().findViewById(R.id.button_next_line);
        this.setNextLineEvent(btn_next_line);

        btn_previous_line = (Button)getActivity().findViewById(R.id.button_previous_line);
        this.setPreviousLineEvent(btn_previous_line);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chart_review, container, false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("onCreate\u3000in ChartViewFragment");

        // keep this fragment instance across configuration changes.
        setRetainInstance(true);
    }

    /**
     * The view is looked up at click time rather than cached, so it resolves against whichever
     * activity the fragment is attached to then. invalidate triggers onDraw to show the new line.
     */
    private void setNextLineEvent(Button button){

        button.setOnClickListener(new View.OnClickListener(){
                                      @Override
                                      public void onClick(View v){
                                          ChartViewReview mChartViewReview = (ChartViewReview)getActivity().findViewById(R.id.ChartViewReview);
                                          mChartViewReview.NextLine();
                                          mChartViewReview.invalidate();

                                      }
                                  }


        );
    }

    /**
     * Mirrors setNextLineEvent, but steps the document back one line.
     */
    private void setPreviousLineEvent(Button button){

        button.setOnClickListener(new View.OnClickListener(){
                                      @Override
                                      public void onClick(View v){
                                          ChartViewReview mChartViewReview = (ChartViewReview)getActivity().findViewById(R.id.ChartViewReview);
                                          mChartViewReview.PreviousLine();
                                          mChartViewReview.invalidate();

                                      }
                                  }


        );
    }

}
