/*
 * Schedules a callback five minutes out, but only while the last battery broadcast showed the
 * device unplugged. The receiver turns each broadcast into a flag in g, applied on the handler's
 * thread, and then calls a() again if c is set. a() clears anything pending and schedules only
 * when g is true. cancel() clears pending posts and unregisters b only if c is set, then clears c.
 */
package com.google.a.b.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;

/**
 * Posts a callback five minutes after {@link #a()} while the device is on battery power. The
 * battery state comes from {@link Intent#ACTION_BATTERY_CHANGED} broadcasts received by {@link #b}.
 */
public final class e {
  private static final String d = "e";

  public final Context a;
  private Handler e_3;
  public final BroadcastReceiver b;
  private Runnable f;
  private boolean g;
  public boolean c;

  public e(Context context, Runnable callback) {
    c = false;
    this.a = context;
    this.f = callback;
    b = new a_2();
    e_3 = new Handler();
  }

  private void c() {
    if (c) {
      a.unregisterReceiver(b);

      c = false;
    }
  }

  private void d() {
    // Passing null removes every pending post on this handler, including battery updates queued by
    // the receiver but not yet run.
    e_3.removeCallbacksAndMessages(null);
  }

  public void a() {
    d();

    if (g) {
      e_3.postDelayed(f, 300000L); // 5 minutes
    }
  }

  public void cancel() {
    d();
    c();
  }

  private final class a_2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // A missing extra yields -1, so it also counts as on battery, just like 0.
        final boolean onBattery = plugged <= 0;
        e_3.post(new Runnable() {
          @Override
          public void run() {

            e.this.g = onBattery;
            if (e.this.c) {
              e.this.a();
            }
          }
        });
      }
    }
  }
}
