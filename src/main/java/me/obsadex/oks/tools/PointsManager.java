/*
 * Keeps the user's points in step between a remote points server and the offer SDK's local
 * balance. startSync fetches the server balance on a worker thread and saves it to preferences.
 * Balances reported to getUpdatePoints are then handled by the step in the state field: award or
 * spend the difference, query again, or report the balance to the server on another worker thread.
 * The saved current and total values decide whether auto-sign stays on and whether shouldShowAds
 * returns true.
 */
package me.obsadex.oks.tools;

import android.content.Context;

import com.valneno.sdkoffer.QuMiConnect;
import com.valneno.sdkoffer.QuMiNotifier;
import com.valneno.sdkoffer.QuMiOfConnect;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public final class PointsManager
  implements QuMiNotifier
{
  public static boolean initialized = false;
  public Context context;
  public int currentPoints = 0;
  public int pendingPoints = 0;
  private Thread pointsThread;
  /**
   * Server balance from the last successful sync, compared with the SDK balance in state 3.
   */
  public int serverPoints = 0;
  /**
   * Step for the next getUpdatePoints call: 3 reconcile, 4 query, 5 report, while 0 to 2 just
   * return to 4. Starts at 4.
   */
  public int state;
  private Thread syncThread;

  public PointsManager(Context context)
  {
    this.context = context;
    this.state = 4;
  }

  public static void initQuMi(Context context)
  {
    QuMiConnect.ConnectQuMi(context, "YOUR_QUMI_APP_ID", "YOUR_QUMI_APP_SECRET");
  }

  // Fetches the server-side balance (up to four attempts), then asks QuMi for the local balance to reconcile
  static void syncPoints(PointsManager manager)
  {
    // attempt grows only on an exception, so a reply whose JSON fails to parse still counts as
    // success, with the zeros from parseSyncResult.
    int attempt = 0;
    while (attempt < 4)
    {
      try
      {
        int[] result = parseSyncResult(NetUtils.withProxy(Jsoup.connect("http://points.example/oks/points_json_qumi.php").data("action", "syn").data("user", NetUtils.getDeviceId2(manager.context))).ignoreContentType(true).referrer("http://oks.example/supportlist.html").timeout(5000).method(Connection.Method.POST).execute().body());
        manager.savePointsResult(result);
        // Errors here are caught separately so that they don't trigger another network attempt.
        try
        {
          manager.serverPoints = result[0];
          // State 3 must be set before showpoints, since a reported balance is reconciled only in
          // that state.
          manager.state = 3;
          QuMiOfConnect.getQumiConnectInstance().showpoints(manager);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        attempt++;
        continue;
      }
      // Reached only after a request that threw nothing; ends the retry loop.
      break;
    }
  }

  // Reports the points to the server, with up to nine attempts
  static void addPoints(PointsManager manager, int points)
  {
    int attempt = 0;
    // Nine tries at most; a reply that parses badly still ends the loop, because savePointsResult
    // and parseSyncResult catch their own errors.
    while (attempt < 9)
    {
      try
      {
        manager.savePointsResult(parseSyncResult(NetUtils.withProxy(Jsoup.connect("http://points.example/oks/points_json_qumi.php").data("action", "add").data("points", String.valueOf(points)).data("user", NetUtils.getDeviceId2(manager.context))).ignoreContentType(true).referrer("http://oks.example/supportlist.html").timeout(5000).method(Connection.Method.POST).execute().body()));
      }
      catch (Exception e)
      {
        e.printStackTrace();
        attempt++;
        continue;
      }
      break;
    }
  }

  private void savePointsResult(int[] result)
  {
    try
    {
      int current = result[0];
      int total = result[1];
      PrefsStore prefsStore = new PrefsStore(this.context);
      prefsStore.beginEdit();
      prefsStore.editor.putInt("currentp", current);
      prefsStore.editor.putInt("totalp", total);
      // Auto-sign is switched off only when both hold: total 120 with current 0 disables it, while
      // total 350 with current 0 leaves it unchanged.
      if ((total < 300) && (current == 0))
        prefsStore.setAutoSignEnabled(false);
      prefsStore.commitChanges();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private static int[] parseSyncResult(String json)
  {
    int current = 0;
    // On a JSON error, current keeps any value read before the failure and total becomes 0, so a
    // reply with current 40 but no total gives {40, 0}.
    int total;
    try
    {
      JSONObject object = new JSONObject(json);
      current = object.getInt("current");
      total = object.getInt("total");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      total = 0;
    }
    return new int[] { current, total };
  }

  public static void connectByChannel(Context context)
  {
    // The channel string must be non-null; any other channel uses the call without the extra id.
    String channel = NetUtils.getUmengChannel(context);
    if (channel.equals("GOAPK"))
      QuMiOfConnect.ConnectQuMi(context, "YOUR_QUMI_APP_ID", "YOUR_QUMI_APP_SECRET", "100022");
    else if (channel.equals("HIAPK"))
      QuMiOfConnect.ConnectQuMi(context, "YOUR_QUMI_APP_ID", "YOUR_QUMI_APP_SECRET", "100023");
    else if (channel.equals("GFAN"))
      QuMiOfConnect.ConnectQuMi(context, "YOUR_QUMI_APP_ID", "YOUR_QUMI_APP_SECRET", "100028");
    else
      QuMiOfConnect.ConnectQuMi(context, "YOUR_QUMI_APP_ID", "YOUR_QUMI_APP_SECRET");
  }

  public static void checkPointsQuietly(Context context)
  {
    try
    {
      // The result is discarded; exceptions are printed rather than thrown.
      shouldShowAds(context);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public static boolean shouldShowAds(Context context)
  {
    PrefsStore prefsStore = new PrefsStore(context);
    int total = prefsStore.getTotalPages();
    int current = prefsStore.getCurrentPage();
    // True only for a total under 300 and a current value of at most 0: 299 and 0 gives true, 300
    // and 0 gives false.
    return (total < 300) && (current <= 0);
  }

  public final void startSync()
  {
    // Network work runs off the calling thread, and each call starts a new thread.
    this.syncThread = new Thread(new SyncPointsTask(this));
    this.syncThread.start();
  }

  // state 3: reconcile the QuMi balance with the server value; 4: query the balance; 5: report the balance to the server
  @Override
  public final void getUpdatePoints(int points)
  {
    this.currentPoints = points;
    switch (this.state)
    {
    case 0:
    case 1:
    case 2:
      this.state = 4;
      break;
    case 3:
      {
        // With server 50 and SDK 80 the difference is -30, so 30 points are spent; server 80 and
        // SDK 50 awards 30; equal values end in state 4.
        int difference = this.serverPoints - this.currentPoints;
        if (difference < 0)
        {
          int amount = Math.abs(difference);
          // States 1 and 2 mark a pending spend or award; the next callback resets the state to 4.
          this.state = 2;
          QuMiOfConnect.getQumiConnectInstance().spendPoints(this, amount);
          break;
        }
        if (difference > 0)
        {
          this.state = 1;
          QuMiOfConnect.getQumiConnectInstance().awardPoints(this, difference);
          break;
        }
        this.state = 4;
        break;
      }
    case 4:
      // Moving to 5 before querying makes the balance from this query get reported to the server.
      this.state = 5;
      QuMiOfConnect.getQumiConnectInstance().showpoints(this);
      break;
    case 5:
      // Reporting runs on its own thread, using the balance passed to this callback.
      this.pointsThread = new Thread(new UpdatePointsTask(this, points));
      this.pointsThread.start();
      // falls through
    default:
      this.state = 4;
      break;
    }
  }

  @Override
  public final void getUpdatePointsFailed(String message)
  {
    try
    {
      // Toast errors are caught so a failed balance update cannot raise an exception.
      PromptUtils.showShortToast(this.context, message);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
