package in.alnovo.vota.dealer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import in.alnovo.vota.dealer.controller.AlarmReceiver;
import in.alnovo.vota.dealer.model.AppConstants;

/**
 * Launcher screen. It schedules the token refresh alarm, shows the splash for a moment and then
 * opens the login screen, which goes on to the dashboard for a logged-in user.
 */
public class SplashActivity extends AppCompatActivity {
    private static final int SPLASH_TIME = 1500;

    private final Handler handler = new Handler();
    private final Runnable openLogin = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        scheduleTokenAlarm();
        handler.postDelayed(openLogin, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(openLogin);
    }

    /**
     * Refreshes the access token now and every {@link AppConstants#DEFAULT_ALARM} minutes after.
     */
    private void scheduleTokenAlarm() {
        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, AppConstants.ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AppConstants.DEFAULT_ALARM * 60 * 1000L, pendingIntent);
    }
}
