package charger.ufo.in;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Intro video option shown on the first run (from the splash) and from login's "play video".
 * No video file ships with the app, so a plain placeholder stands where the video would play.
 * Leaving the screen (skip, continue or back) marks the video as seen and opens the login.
 */
public class PlayVideoOptionActivity extends Activity implements View.OnClickListener {

    String MY_PREFS_NAME = "MyPrefsFile";
    TextView videoPlaceholder;
    Button btnPlayVideo, btnSkipVideo;
    boolean leaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video_option);
        videoPlaceholder = (TextView) findViewById(R.id.videoPlaceholder);
        btnPlayVideo = (Button) findViewById(R.id.btnPlayVideo);
        btnSkipVideo = (Button) findViewById(R.id.btnSkipVideo);
        btnPlayVideo.setOnClickListener(this);
        btnSkipVideo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlayVideo:
                // Placeholder for the intro video: there is no video to play.
                videoPlaceholder.setText(R.string.intro_video_playing);
                btnPlayVideo.setVisibility(View.GONE);
                btnSkipVideo.setText(R.string.intro_video_continue);
                break;
            case R.id.btnSkipVideo:
                leaveVideo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        leaveVideo();
    }

    // Marks the intro video as seen and goes on to the login screen
    void leaveVideo() {
        if (leaving) {
            return;
        }
        leaving = true;
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString("isVideoSeen", "true");
        editor.apply();
        Intent intent = new Intent(PlayVideoOptionActivity.this, LoginUser.class);
        startActivity(intent);
        finish();
    }
}
