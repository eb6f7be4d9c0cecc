/*
 * Plays a station inside the inherited AudioPlayerActivity screen and answers that screen's
 * callbacks. launcher starts it with the stream URL and station name as intent extras. onCreate
 * registers the activity as the screen's listener and stores the list from getRaido_list, which is
 * a new empty list. A finish callback closes the activity only when its flag is true, and a share
 * callback shows the station and programme in a long toast.
 */
package Bon.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.dortenor.audioview.AudioModule;
import net.dortenor.audioview.AudioPlayerActivity;

public class AudioActivity extends AudioPlayerActivity implements AudioModule.Audio_CallBackActivityStaticListener {
    private static final int timedelay = 0;
    private ArrayList<Object> PG_Data = null;
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
        }
    };

    /**
     * Reads of these extras must use the keys "url" and "radiostation" exactly as written here.
     */
    public static void launcher(String url, String station, Context mContext) {
        Intent intent = new Intent(mContext, AudioActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("radiostation", station);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackActivityListener(this);
        // The cast holds because getRaido_list builds an ArrayList; an override returning another
        // List type would throw ClassCastException here.
        PG_Data = (ArrayList<Object>) getRaido_list();
    }

    @Override
    public void audio_callBackActivityStatus(boolean isFull) {

    }

    @Override
    public void audio_callbackFinsh(boolean isfinsh) {
        // A false flag leaves the activity open.
        if (isfinsh)
            AudioActivity.this.finish();
    }

    @Override
    public void audio_collection() {

    }

    @Override
    public void audio_share(String radio_station, String program) {
        Toast.makeText(this, radio_station + " " + program, Toast.LENGTH_LONG)
                .show();
    }

    public List<Object> getRaido_list() {
        Calendar mDate = Calendar.getInstance();
        int hour = mDate.get(Calendar.HOUR_OF_DAY);
        int minute = mDate.get(Calendar.MINUTE);
        int start_minute = minute - 2;
        return new ArrayList<Object>();
    }
}
