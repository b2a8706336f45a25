/*
 * Shows an exit screen with a three-column grid of other apps fetched as JSON, plus buttons to
 * leave or go back to the splash screen. onCreate sets up the grid and, when a network is
 * available, sends one Volley GET. Its response fills apps, and only then is the adapter attached,
 * so the grid stays empty if the request or parsing fails. Tapping an item opens the store listing
 * for that app's package.
 */
package com.brarerio.spidey.photoeditor.camera.App.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.ItemSpacingDecoration;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.ExitHelper;
import com.brarerio.spidey.photoeditor.camera.App.R;
import com.brarerio.spidey.photoeditor.camera.App.adapter.MoreAppsAdapter;
import com.brarerio.spidey.photoeditor.camera.App.Idea.AppItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitMoreApp extends AppCompatActivity implements
    View.OnClickListener, MoreAppsAdapter.OnMoreAppsClickListener {
  TextView yesButton, noButton;
  public MoreAppsAdapter adapter;
  private RecyclerView recyclerView;
  private Activity activity;
  private ArrayList<AppItem> apps;

  /**
   * The empty body means the back key does nothing, so the user leaves through the yes or no
   * button.
   */
  @Override public void onBackPressed() {
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.actvity_exitmoreapps);

    activity = ExitMoreApp.this;
    yesButton = (TextView) findViewById(R.id.tvYes);
    yesButton.setOnClickListener(this);

    noButton = (TextView) findViewById(R.id.tvNo);
    noButton.setOnClickListener(this);

    recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    GridLayoutManager layoutManager = new GridLayoutManager(activity , 3);
    recyclerView.setLayoutManager(layoutManager);

    recyclerView.addItemDecoration(new ItemSpacingDecoration(
        getResources().getDimensionPixelSize(R.dimen.inline_padding)));
    // Left and right padding are each half of inline_padding; for example, 16 px gives 8 px at
    // each edge.
    recyclerView.setPadding(getResources()
        .getDimensionPixelSize(R.dimen.inline_padding) / 2, 0,
        getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);

    // Without a network only a toast appears, adapter stays null, and no item clicks can arrive.
    if (ExitHelper.isNetworkAvailable(activity)) {
      loadMoreApps();
    } else {
      Toast.makeText(activity , "Please cheked your internet connection!!",Toast.LENGTH_SHORT).show();
    }
  }

  private void loadMoreApps() {

      // apps is recreated before the request, and it is the same list the adapter receives, so
      // onItemClick positions index into it.
      apps = new ArrayList<AppItem>();
      String url = "https://apps-feed.example/moreapps/list.php";
      StringRequest request = new StringRequest(Request.Method.GET,
              url, new Response.Listener<String>() {
          @Override
          public void onResponse(final String response) {

            try {
              System.out.println("response -->  "+response);
              JSONObject jsonObject = new JSONObject(response);
              // optJSONArray returns null when the key is missing. jsonArray.length() then throws,
              // the catch prints the message, and setupAdapter is never reached.
              JSONArray jsonArray = jsonObject.optJSONArray("WildPhotoEditor");
              System.out.println("jsonArray -->  "+jsonArray);
              for( int i = 0 ; i < jsonArray.length() ; i++ ){
                JSONObject object = jsonArray.getJSONObject(i);
                // optString supplies a default for any missing field, so an entry is still added.
                AppItem appItem = new AppItem(object.optString("name") , object.optString("logo") , object.optString("package") , object.optString("image"));
                apps.add(appItem);
              }
              setupAdapter();
            }
            catch(Exception e){
              System.out.println("response --> "+e.getMessage());
            }

          }
        },
          new Response.ErrorListener() {
        @Override
        public void onErrorResponse( VolleyError error){
          System.out.println("response --> "+error.getMessage());
        }

      }
      ){
      };
      // 60 s timeout, one retry
      request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
      // A new request queue is built on each call, and the request is sent once it is added.
      Volley.newRequestQueue(activity).add(request);

  }


  /**
   * Attaches the adapter on the response callback once apps is filled, and registers this activity
   * for item taps.
   */
  private void setupAdapter() {
      adapter = new MoreAppsAdapter(activity, apps);
      recyclerView.setAdapter(adapter);
      adapter.setOnItemClickListener(this);
  }

  @Override
  public void onItemClick(View view , int position) {
      // Appends the package name to the store details url and opens it with ACTION_VIEW, which
      // needs an app that can handle that intent.
      String packageName = apps.get(position).getPackageName();
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
      startActivity(intent);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    // Yes closes this screen. No starts SplashActivity without calling finish on this one.
    case R.id.tvYes:
      finish();
      break;
    case R.id.tvNo:
      startActivity(new Intent(getApplicationContext(), SplashActivity.class));
      break;

    default:
      break;
    }
  }
}
