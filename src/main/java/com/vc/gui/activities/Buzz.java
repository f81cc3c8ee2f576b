/*
 * Screen shown for a buzz: on each resume it vibrates once and schedules its own close after three
 * seconds. A tap anywhere on the layout opens the chat with the peer and chat ids from the
 * launching intent.
 */
package com.vc.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.vc.intent.CustomIntent;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

public class Buzz extends TCBaseActivity
{
  private ImageView mIvBuzz;
  private View mLayout;
  /**
   * Delay first, then on/off times in milliseconds: 0 wait, 500 on, 100 off, 150 on, 100 off, 150
   * on; -1 below means no repeat.
   */
  private static final long[] VIBRATION_PATTERN = new long[] { 0L, 500L, 100L, 150L, 100L, 150L };
  /**
   * Posted in onResume and removed in onPause, so the auto-close only fires while the screen is
   * visible.
   */
  private final Runnable mRunnable = new Runnable()
  {
    public void run()
    {
      if (!Buzz.this.isFinishing())
        Buzz.this.finish();
    }
  };

  public void buzzClick()
  {
    TraceHelper.printTraceMethodName();
    if (!isFinishing())
    {
        Intent intent = new Intent(this, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT));
        // Brings an existing chat activity to the front instead of stacking a new one.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        Intent currentIntent = getIntent();
        // Ids are copied as they are; missing extras pass on as null.
        String peerId = currentIntent.getStringExtra(CustomIntent.EXTRA_PEER_ID);
        intent.putExtra(CustomIntent.EXTRA_PEER_ID, peerId);
        String chatId = currentIntent.getStringExtra(CustomIntent.EXTRA_CHAT_ID);
        intent.putExtra(CustomIntent.EXTRA_CHAT_ID, chatId);
      startActivity(intent);
      finish();
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.buzz);
    mIvBuzz = ((ImageView)findViewById(R.id.iv_buzz_image));
    mLayout = findViewById(R.id.layout);
    mLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        buzzClick();
      }
    });
  }

  protected void onResume()
  {
	  TraceHelper.traceActivityLifeCycle();
    super.onResume();
    VCEngine.getHandler().postDelayed(mRunnable, 3000L);
    Vibrator vibrator = getVibrator();
    if (vibrator != null)
    {
      // Stops any vibration already running before this pattern starts.
      vibrator.cancel();
      // VibrationEffect exists from API 26; older systems take the raw pattern.
      if (OsVersionInfo.hasO())
        vibrator.vibrate(VibrationEffect.createWaveform(VIBRATION_PATTERN, -1));
      else
        vibrator.vibrate(VIBRATION_PATTERN, -1);
    }
    if (!isFinishing())
      mIvBuzz.clearAnimation();
  }

  private Vibrator getVibrator()
  {
    return (Vibrator)getSystemService("vibrator");
  }

  protected void onPause()
  {
	  TraceHelper.traceActivityLifeCycle();
    VCEngine.getHandler().removeCallbacks(mRunnable);
    mIvBuzz.clearAnimation();
    super.onPause();
  }
}
