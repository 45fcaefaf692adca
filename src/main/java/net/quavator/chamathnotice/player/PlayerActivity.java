/*
 * Plays the video whose URI arrives as the launching Intent's data, in a VideoView with standard
 * media controls. The optional code, ptype and point extras are read into fields that default to
 * "" and are only logged here. Playback starts as soon as onCreate finishes setting up, and
 * onDestroy stops it.
 */
package net.quavator.chamathnotice.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import net.quavator.chamathnotice.R;

public class PlayerActivity extends AppCompatActivity {
    private String TAG = PlayerActivity.class.getSimpleName();

    private Activity activity;
    private VideoView videoView;

    private String code = "";
    private String ptype = "";
    private String point = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);

        activity = PlayerActivity.this;

        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, so the "" defaults stay unless the
        // sender set a value.
        if (intent.getStringExtra("code") != null) code = intent.getStringExtra("code");
        if (intent.getStringExtra("ptype") != null) ptype = intent.getStringExtra("ptype");
        if (intent.getStringExtra("point") != null) point = intent.getStringExtra("point");

        Log.e("m-Log", "PlayerActivity url : " + intent.getData() + " code : " + code + " ptype : " + ptype + " point : " + point);

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(activity));
        videoView.setVideoURI(intent.getData());
        videoView.start();
    }

    @Override
    public void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
