/*
 * Runs the app's home screen, where tappable LinearLayout rows each open another screen, a browser
 * tab, a store page or a dialog. onCreate wires everything in a fixed order: init looks up views
 * and database references, checkAppVersion and setDeviceToken attach Firebase Realtime Database
 * listeners, functionalities sets click handlers plus the terms and policy listeners, and getAds
 * loads a banner. The listeners keep the fields tos and policy current and can raise the update
 * prompt at any time. The SharedPreferences files RefreshToken and RefreshTokenSet record whether
 * this device's instance token has been written under the installed version code. onDestroy
 * detaches each listener that was attached.
 */
package com.dramenex.kopend.Activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dramenex.kopend.R;

import calnebex.com.sportslayout.CustomClasses.URL;
import calnebex.com.sportslayout.CustomClasses.Utils;

/**
 * Acts as the click listener for all of its rows, so one switch in onClick, keyed by view id,
 * decides what each tap does.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Row views found by id in init; each one gets this activity as its click listener in
     * functionalities.
     */
    LinearLayout ll_refresh, ll_update, ll_videos, ll_version,
            ll_about, ll_contact, ll_help, ll_special_events, ll_profile,
            ll_news, ll_live, ll_fixtures, ll_pl_standing, ll_squads,
            ll_more_apps, ll_bullets, ll_logout,ll_policy,ll_tos;

    private FirebaseAuth auth;
    /**
     * Set only from a CustomTabsServiceConnection callback; until then it stays null and the
     * warmup calls in onClick are skipped.
     */
    private CustomTabsClient mClient;

    String currentAppVersion;
    /**
     * Used both as a database path segment under the device token node and as the number the
     * stored app version is compared against; stays 0 if the package lookup fails.
     */
    int currentVersionCode;
    DatabaseReference ref_privacy_policy,ref_tos,ref_app_version;
    /**
     * Hold the terms and policy URLs from the database; both stay null until their listener first
     * fires, and onClick falls back to the alternateLink resource for null.
     */
    private String policy,tos;
    /**
     * Reassigned in setDeviceToken from the RefreshToken file to the RefreshTokenSet file; the
     * token-set callback writes through whatever this field holds when it runs.
     */
    SharedPreferences sharedPreferences,sharedPreferences1;
    DatabaseReference ref_device_token;
    /**
     * idd is the Firebase instance id and idPref is the id saved in RefreshToken; each is a child
     * key under the version-code node.
     */
    String idd, idPref;
    ValueEventListener versionListener, tosListener, policyListener, tokenExistListener, tokenSetListener;

    /**
     * The order matters: functionalities dereferences the views and references that init sets, and
     * checkAppVersion reads the package info before its listener compares version codes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_main);

        changeStatusBarColor();
        auth = FirebaseAuth.getInstance();
        init();
        checkAppVersion();
        setDeviceToken();
        functionalities();
        getAds();
    }



    /**
     * Makes sure this device's token is stored in the database under the current version code, in
     * two independent steps guarded by SharedPreferences flags.
     */
    private void setDeviceToken() {

        sharedPreferences = getSharedPreferences("RefreshToken",MODE_PRIVATE);
        // The default of a single space means a missing key never equals "true", so a first launch
        // takes the not-yet-set branches.
        String refreshTokenPref = sharedPreferences.getString("refreshToken", " ");
        idPref = sharedPreferences.getString("id"," ");
        String tokenExist = sharedPreferences.getString("tokenExist"," ");

        try {
            // Read again here because the device token path needs currentVersionCode; on failure
            // the field keeps its earlier value.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentAppVersion = pInfo.versionName;
            currentVersionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        if(tokenExist.equals("true"))
        {
            // Builds a path of the URL.deviceToken child, then the version code, then the saved
            // id, e.g. version code 11 and id abc give .../11/abc.
            ref_device_token = FirebaseDatabase.getInstance().getReference().
                    child(URL.deviceToken).child(String.valueOf(currentVersionCode));

            // Writes the saved refresh token under the saved id; the listener below then confirms
            // the write by seeing the node exist.
            ref_device_token.child(idPref).setValue(refreshTokenPref);

            // This listener stays registered until onDestroy and also fires for the write just made,
            // which is what flips tokenExist to false and marks RefreshTokenSet as done.
            tokenExistListener = ref_device_token.child(idPref).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if(snapshot.exists())
                    {
                        // By the time this runs the field points at RefreshTokenSet, so the flag's
                        // own file is opened by name.
                        SharedPreferences.Editor editor = getSharedPreferences("RefreshToken",MODE_PRIVATE).edit();
                        editor.putString("tokenExist","false");
                        editor.commit();
                        sharedPreferences1= getApplicationContext().getSharedPreferences("RefreshTokenSet",MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                        editor1.putString("valueSet", "true");
                        editor1.commit();
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

        // From here on the field points at RefreshTokenSet, which the token-set callback relies on
        // when it saves its flag.
        sharedPreferences = getSharedPreferences("RefreshTokenSet",MODE_PRIVATE);
        String ifTokenSet = sharedPreferences.getString("valueSet",  " ");
         // Database callbacks arrive later on the main thread, so this check still sees the old
         // valueSet in the same launch, and both blocks can register listeners together.
         if(!ifTokenSet.equals("true"))
        {
            ref_device_token = FirebaseDatabase.getInstance().getReference().
                    child(URL.deviceToken).child(String.valueOf(currentVersionCode));

            // The instance id becomes the child key, so each installation has its own node under
            // the version code.
            idd = FirebaseInstanceId.getInstance().getId();

            tokenSetListener = ref_device_token.child(idd).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    // Writes only while the node is absent; the write fires this listener again
                    // with an existing snapshot, which then changes nothing.
                    if(!snapshot.exists())
                    {
                        String token = FirebaseInstanceId.getInstance().getToken();
                        ref_device_token.child(idd).setValue(token);
                        // Marks RefreshTokenSet so later launches skip this block; a failed write
                        // still leaves the flag unset until the node shows up.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("valueSet","true");
                        editor.commit();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

    }

    /**
     * Runs only on Lollipop and above; older devices keep the theme's status bar.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // The translucent flag is cleared and system-bar drawing enabled because
            // setStatusBarColor has no effect otherwise.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(),R.color.status_bar_color));
        }

    }


    /**
     * Only finds views and builds references; no listener is attached here, so it must run before
     * functionalities and onDestroy use these fields.
     */
    private void init() {
        ref_privacy_policy = FirebaseDatabase.getInstance().getReference().child(URL.PrivacyPolicyURL);
        ref_tos = FirebaseDatabase.getInstance().getReference().child(URL.termsOfServiceURL);

        ll_tos = (LinearLayout) findViewById(R.id.ll_tos);

        ll_profile = (LinearLayout) findViewById(R.id.ll_profile);

        ll_policy= (LinearLayout) findViewById(R.id.ll_policy);

        ll_logout = (LinearLayout) findViewById(R.id.ll_logout);

        ll_videos = (LinearLayout) findViewById(R.id.ll_videos);
        ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);
        ll_update = (LinearLayout) findViewById(R.id.ll_update);

        ll_version = (LinearLayout) findViewById(R.id.ll_version);
        ll_about = (LinearLayout) findViewById(R.id.ll_about);

        ll_contact = (LinearLayout) findViewById(R.id.ll_contact);
        ll_help = (LinearLayout) findViewById(R.id.ll_help);

        ll_special_events = (LinearLayout) findViewById(R.id.ll_special_events);
        ll_news = (LinearLayout) findViewById(R.id.ll_news);

        ll_live = (LinearLayout) findViewById(R.id.ll_live);
        ll_fixtures = (LinearLayout) findViewById(R.id.ll_fixtures);

        ll_pl_standing = (LinearLayout) findViewById(R.id.ll_pl_standing);
        ll_squads = (LinearLayout) findViewById(R.id.ll_squads);

        ll_more_apps = (LinearLayout) findViewById(R.id.ll_more_apps);
        ll_bullets = (LinearLayout) findViewById(R.id.ll_bullets);
    }


    private void checkAppVersion() {

        // The app version node is read from the child named by URL.AppVersionUrl.
        ref_app_version = FirebaseDatabase.getInstance().getReference().child(URL.AppVersionUrl);
        // Keeps a local copy of this node synced, so the listener can answer from cache when
        // offline.
        ref_app_version.keepSynced(true);
// always initialize the data to be change and make it as final
        final int vCode[] = new int[1];
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentAppVersion = pInfo.versionName;
            currentVersionCode = pInfo.versionCode;


        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        versionListener = ref_app_version.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The stored value under currentapp must parse as an int string, since
                // Integer.parseInt throws on anything else.
                if (dataSnapshot.child("currentapp").exists()) {
                     vCode[0] = Integer.parseInt(dataSnapshot.child("currentapp").getValue().toString());
                } else {
                    // A missing currentapp child counts as equal to the installed code, so no
                    // prompt appears.
                    vCode[0] = currentVersionCode;

                }

                // Only a strictly higher stored code prompts, e.g. stored 12 against installed 11
                // shows the dialog; 11 or lower does not. The listener stays attached until onDestroy,
                // so a later change to the node can prompt again.
                if (vCode[0] > currentVersionCode) {
                    showAlertDialog();
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Prompts for an update; Later only dismisses, so the prompt can come back when the version
     * node changes again.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("A new version of app is available\nPlease update your App")
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(getResources().getString(R.string.app_name));
        builder.setPositiveButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setNeutralButton("Update Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {

                    // Opens the store app through the market scheme first; if no activity handles
                    // it, the web store page is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (android.content.ActivityNotFoundException anfe) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        builder.show();

    }


    /**
     * Needs the views and references from init; attaches the terms and policy listeners that fill
     * tos and policy.
     */
    private void functionalities() {
        ll_refresh.setOnClickListener(this);
        ll_update.setOnClickListener(this);
        ll_videos.setOnClickListener(this);
        ll_version.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        ll_contact.setOnClickListener(this);
        ll_help.setOnClickListener(this);
        ll_special_events.setOnClickListener(this);
        ll_news.setOnClickListener(this);
        ll_live.setOnClickListener(this);
        ll_fixtures.setOnClickListener(this);
        ll_pl_standing.setOnClickListener(this);
        ll_squads.setOnClickListener(this);
        ll_more_apps.setOnClickListener(this);
        ll_bullets.setOnClickListener(this);
        ll_logout.setOnClickListener(this);
        ll_tos.setOnClickListener(this);
        ll_profile.setOnClickListener(this);
        ll_policy.setOnClickListener(this);


        tosListener = ref_tos.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
              // A missing node, or a value that URLUtil.isValidUrl rejects, such as a bare host
              // name with no scheme, leaves tos as the alternateLink resource.
              if(dataSnapshot.exists())
              {
                String urlCheck= dataSnapshot.getValue().toString();
                  if(URLUtil.isValidUrl(urlCheck))
                  {
                      tos = dataSnapshot.getValue().toString();
                      Log.e("tos",tos);
                  }
                  else
                  {
                      tos = getResources().getString(R.string.alternateLink);
                  }

              }
                else
              {
                  tos=getResources().getString(R.string.alternateLink);
              }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        policyListener = ref_privacy_policy.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Same rule as for tos: only a value accepted by URLUtil.isValidUrl is kept, and
                // anything else becomes the alternateLink resource.
                if(dataSnapshot.exists())
                {
                    String urlCheck= dataSnapshot.getValue().toString();
                    if(URLUtil.isValidUrl(urlCheck))
                    {
                        policy = dataSnapshot.getValue().toString();
                        Log.e("tos",policy);
                    }
                    else
                    {
                        policy = getResources().getString(R.string.alternateLink);
                    }

                }
                else
                {
                    policy=getResources().getString(R.string.alternateLink);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Dispatches on the tapped row's id; rows not listed fall to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_profile:
                startActivity(new Intent(this, UserProfileEditingActivity.class));
                break;

            case R.id.ll_policy:

                CustomTabsServiceConnection mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
                    @Override
                    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                        mClient = client;
                        mClient.warmup(0);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }

                };
                // Warmup runs only if an earlier connection callback stored a client; otherwise
                // the tab simply opens without it.
                if (mClient != null) {
                    mClient.warmup(0);
                }

                // Initialize a new CustomTabsIntent object.
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                // Set the color to the toolbar.
                builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                // Sets whether the browser toolbar should display the page title.
                builder.setShowTitle(true);
                CustomTabsIntent customTabsIntent = builder.build();
                // Before the policy callback has run, policy is still null and the alternateLink
                // string resource is opened, as for a missing value.
                customTabsIntent.launchUrl(this, Uri.parse(policy != null ? policy : getResources().getString(R.string.alternateLink)));
                break;


            case R.id.ll_tos:

                CustomTabsServiceConnection customTabsServiceConnection = new CustomTabsServiceConnection() {
                    @Override
                    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                        mClient = client;
                        mClient.warmup(0);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }

                };
                // Same warmup rule as for the policy row.
                if (mClient != null) {
                    mClient.warmup(0);
                }

                // Initialize a new CustomTabsIntent object.
                CustomTabsIntent.Builder builder1 = new CustomTabsIntent.Builder();
                // Set the color to the toolbar.
                builder1.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                // Sets whether the browser toolbar should display the page title.
                builder1.setShowTitle(true);
                CustomTabsIntent customTabsIntent1 = builder1.build();
                // Same rule as the policy link: before the tos callback has run the alternateLink
                // string resource is opened.
                customTabsIntent1.launchUrl(this, Uri.parse(tos != null ? tos : getResources().getString(R.string.alternateLink)));
                break;


            case R.id.ll_logout:
                //logout from the existing user account
                if (Utils.CheckInternet(MainActivity.this)) {
                    // Reached only when Utils.CheckInternet returns true; with no connection the
                    // tap does nothing.
                    android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(this);
                    alertBuilder.setTitle(R.string.app_name);
                    alertBuilder.setIcon(R.mipmap.ic_launcher);
                    alertBuilder.setMessage(R.string.logout);
                    alertBuilder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // signOut starts LoginActivity, then finish removes this screen so
                            // Back from the login screen does not return here.
                            signOut();
                            finish();
                        }
                    })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            }).show();


                }
                break;
            case R.id.ll_update:
                try {
                    // Same store fallback as the update dialog: market scheme first, web page if
                    // no activity handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (android.content.ActivityNotFoundException anfe) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case R.id.ll_version:
                PackageInfo pInfo = null;
                try {
                    // Shows versionName, not the version code used for the update check; a failed
                    // lookup shows an error toast instead.
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;
                    Toast.makeText(MainActivity.this, "Your Application Version is: " + version, Toast.LENGTH_SHORT).show();
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                    Toast.makeText(this, "Error in App Version", Toast.LENGTH_SHORT).show();

                }

                break;
            case R.id.ll_refresh:
                String packageName = getPackageName();
                try {
                    // Any exception from Utils.deleteCache skips the toast and opens the system
                    // app details settings screen instead.
                    Utils.deleteCache(MainActivity.this);
                    Toast.makeText(MainActivity.this, "App Cache Cleared", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    startActivity(intent);
                }
                break;
            case R.id.ll_videos:
                // Each remaining row opens its screen with a plain explicit intent and no extras.
                startActivity(new Intent(MainActivity.this, LiveFeedActivity.class));
                break;
            case R.id.ll_about:
                startActivity(new Intent(MainActivity.this, AboutUsActivity.class));
                break;

            case R.id.ll_contact:
                startActivity(new Intent(MainActivity.this, ContactUsActivity.class));
                break;
            case R.id.ll_help:
                startActivity(new Intent(MainActivity.this, HelpMeActivity.class));
                break;
            case R.id.ll_special_events:

                break;
            case R.id.ll_news:
                startActivity(new Intent(MainActivity.this, NewsActivity.class));
                break;
            case R.id.ll_live:
                startActivity(new Intent(MainActivity.this, LiveVideoStreamActivity.class));
                break;
            case R.id.ll_fixtures:
                startActivity(new Intent(MainActivity.this, FixturesActivity.class));
                break;

            case R.id.ll_more_apps:
                startActivity(new Intent(MainActivity.this, MoreAppsActivity.class));
                break;

            case R.id.ll_bullets:
                startActivity(new Intent(MainActivity.this, inShortsActivity.class));
                break;
            case R.id.ll_pl_standing:
                startActivity(new Intent(MainActivity.this, PremierLeagueStandingsActivity.class));
                break;
            case R.id.ll_squads:
                startActivity(new Intent(MainActivity.this, CurrentSquadsActivity.class));
                break;

            default:
                break;

        }
    }

    /**
     * Signs out, clears the USER_INFORMATION preferences, then opens LoginActivity; the caller
     * finishes this activity afterwards.
     */
    private void signOut() {
        auth.signOut();
        FirebaseAuth.getInstance().signOut();
        SharedPreferences preferences = getSharedPreferences("USER_INFORMATION", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // commit writes synchronously, so the cleared values are on disk before the login screen
        // starts.
        editor.commit();
        startActivity(new Intent(this, LoginActivity.class));
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Initializes the ads SDK with the app id resource and loads one banner into the layout's ad
     * view.
     */
    private void getAds() {
        String AppId = getResources().getString(R.string.admob_app_ID);
        MobileAds.initialize(getApplicationContext(), AppId);
        final AdView mAdView = (AdView) findViewById(R.id.ad_view_main_activity);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Hides the banner on a failed load, so it takes no space on screen.
                mAdView.setVisibility(View.GONE);
            }


            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Shows the banner only once an ad has actually loaded.
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database listeners go with the screen, so none of them acts on it once it is gone.
        ref_app_version.removeEventListener(versionListener);
        ref_tos.removeEventListener(tosListener);
        ref_privacy_policy.removeEventListener(policyListener);
        // Both assignments of ref_device_token build the same path, so child(idPref) and
        // child(idd) reach the nodes the listeners were attached to.
        if (tokenExistListener != null) {
            ref_device_token.child(idPref).removeEventListener(tokenExistListener);
        }
        if (tokenSetListener != null) {
            ref_device_token.child(idd).removeEventListener(tokenSetListener);
        }
    }

    /**
     * Does not call super, so Back never closes the screen directly; only the EXIT button finishes
     * it.
     */
    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name)).setIcon(R.mipmap.ic_launcher)
                .setMessage("Rate us on Google Play,\nHelp us improve")
                .setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.right_out);

                    }
                })
                .setNeutralButton("SHARE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The shared text joins the subject sentence, a colon, two line breaks and
                        // this store URL, with the team_name resource inside the sentence.
                        Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Use this free android app to watch " + getResources().getString(R.string.team_name) + " games live");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Use this free android app to watch " + getResources().getString(R.string.team_name) + " games live:\n\n" + marketUri);
                        sharingIntent.setType("text/plain");
                        // The chooser lets the user pick any app that accepts plain text.
                        startActivity(Intent.createChooser(sharingIntent, "Send via"));
                    }
                })
                .setNegativeButton("RATE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            // RATE uses the same store fallback: market scheme first, web page if
                            // nothing handles it.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {

                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
