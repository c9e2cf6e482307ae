/*
 * Shows the about screen: it inflates the about layout, shows the version, hides the upgrade
 * button for pro users, and wires each button and icon to an action. The actions are a purchase,
 * social pages, the store listing, a support email and a licenses dialog. onCreate stores the
 * application context and turns on the options menu, onCreateView builds and wires the views, and
 * onActivityCreated sets the action bar title once the host activity exists. The click handlers
 * read the stored context, so they depend on onCreate having run first.
 */
package com.privenex.lockeye.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.lockeye.App;
import com.privenex.lockeye.dialogs.ProFeatureDialogs;
import com.privenex.lockeye2.R;
import com.privenex.taflib.helpers.AppUtils;
import com.privenex.taflib.helpers.EmailUtils;
import com.privenex.taflib.helpers.IntentUtils;
import com.privenex.taflib.helpers.Logger;
import com.privenex.taflib.helpers.ResourceUtils;
import com.privenex.taflib.helpers.StoreUtils;
import com.privenex.taflib.helpers.ViewUtils;
import com.privenex.taflib.ui.windows.WebPageDialog;

public class AboutFragment extends Fragment {


    /**
     * Used only as the log tag in onCreate.
     */
    String TAG = AboutFragment.class.getSimpleName();

    private Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logTagged(TAG,"onCreate");

        // The application context, not the activity, is kept; the fragment must already be
        // attached here or getActivity() returns null.
        this.context = getActivity().getApplicationContext();
        enableOptionsMenu();
    }



    private void enableOptionsMenu(){
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setupActionBar casts the host to AppCompatActivity and uses its support action bar
        // directly, so the host must be one and must have a bar.
        setupActionBar();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        
        initViews(view);
        ViewUtils.setupView(context, view);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_about, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    private void initViews(View view) {
        TextView appTitleTxt = (TextView) view.findViewById(R.id.app_title);
        Button rateBtn = (Button) view.findViewById(R.id.rate);
        Button contactUsBtn = (Button) view.findViewById(R.id.contact_us);
        Button legalNoticeBtn = (Button) view.findViewById(R.id.show_legal_notices);
        final TextView versionTxt = (TextView) view.findViewById(R.id.tv_version);

        ImageView facebookIcon = (ImageView)view.findViewById(R.id.social_facebook);
        ImageView gplusIcon = (ImageView)view.findViewById(R.id.social_gplus);
        ImageView twitterIcon = (ImageView)view.findViewById(R.id.social_twitter);

        Button upgradeBtn =   (Button) view.findViewById(R.id.upgrade);

        // The version name gets a "v" prefix, so version name 2.1 is shown as "v2.1".
        versionTxt.setText("v" + AppUtils.getVersionName(context));

        // The listener below is still attached, but a GONE button cannot be clicked, so pro users
        // never reach purchase().
        if (App.isPro())
        {
            upgradeBtn.setVisibility(View.GONE);
        }

        upgradeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((FragmentWrapperActivity)getActivity()).getUpgradeHandler().purchase();
            }
        });

        // Each social icon opens a fixed profile page through IntentUtils.openUrl with the
        // application context.
        facebookIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                IntentUtils.openUrl(context, "www.facebook.com/example-developer");
            }
        });

        gplusIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                IntentUtils.openUrl(context, "plus.google.com/000000000000000000000");
            }
        });

        twitterIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                IntentUtils.openUrl(context, "twitter.com/example-developer");
            }
        });

        rateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the store listing for this app.
                StoreUtils.openStoreForApp(context);
            }
        });


        contactUsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Sends to App.supportEmail, with the name from ProFeatureDialogs.getAppName as
                // the third argument.
                EmailUtils.sendEmail(context, App.supportEmail, ProFeatureDialogs.getAppName(context));
            }
        });

        legalNoticeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showLicenses();
            }
        });
    }

    /**
     * Builds a WebPageDialog titled with the legal-notices string that loads "licenses.html", and
     * shows it through the activity's fragment manager.
     */
    private void showLicenses() {

        String title = ResourceUtils.getString(context, R.string.uiAbout_action_legalNotices);
        final WebPageDialog viewDialog =
                new WebPageDialog(context, title, "licenses.html",
                        WebPageDialog.sharedCounter);

        Activity activity = getActivity();
        // If the fragment is detached by the time of the click, nothing is shown.
        if ( activity != null )
            viewDialog.show(activity.getFragmentManager());

    }



    private void setupActionBar() {

        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();

        // getResources() needs the fragment to be attached, which holds in onActivityCreated.
        String title = getResources().getString(R.string.uiAbout_windowTitle);
        ab.setTitle(title);
        // Clearing the logo leaves only the title in the action bar.
        ab.setLogo(null);
    }


}
