/*
 * Drives a five-page form wizard, with pages in a swipeable ViewPager, tabs above it, and floating
 * buttons to go back, submit a step or request a captcha. Button taps and some incoming replies
 * post FormRequest events. This same activity receives those events on a background thread and
 * passes them to ApiHandler. Bundle events, each naming an "action" string, are handled on the
 * main thread: they lock or unlock the UI while loading, advance the pager, show the captcha
 * dialog, or open the result and registration screens. Every request built here carries
 * FormModel.getInstance().
 */
package it.zalleren.costichilometrici;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mopub.mobileads.MoPubView;

import de.greenrobot.event.EventBus;

import it.zalleren.costichilometrici.events.FormRequest;
import it.zalleren.costichilometrici.models.FormModel;
import it.zalleren.costichilometrici.pages.BrandFragment;
import it.zalleren.costichilometrici.pages.CategoryFragment;
import it.zalleren.costichilometrici.pages.DateFragment;
import it.zalleren.costichilometrici.pages.FuelFragment;
import it.zalleren.costichilometrici.pages.ModelFragment;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = MainActivity.class.getName();
    /**
     * Loaded from the application context when the class is first loaded, so that context must
     * already exist by then. Entry i is the title for tabFragments[i], so the array needs at least
     * as many entries as tabFragments.
     */
    public static String[] tabTitles = MainApplication.getAppContext().getResources().getStringArray(R.array.tab_titles);
    /**
     * Page order of the wizard. setupViewPager creates one instance of each class by reflection,
     * so every class needs a public no-argument constructor.
     */
    public static Class[] tabFragments = new Class[]{DateFragment.class, CategoryFragment.class, BrandFragment.class, FuelFragment.class, ModelFragment.class};
    CCViewPager mViewPager;
    TabLayout mTabLayout;
    FloatingActionButton mFabLeft;
    FloatingActionButton mFabRight;
    FloatingActionButton mFabCaptcha;
    ViewPagerAdapter mViewPagerAdapter;
    /**
     * Repeating animators that are started in setupFabs and cancelled in onDestroy.
     */
    ObjectAnimator mFabRightAnimator;
    ObjectAnimator mFabCaptchaAnimator;
    private MoPubView moPubView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // setupViewPager must run before setupTablayout, which links the tabs to mViewPager.
        // setupFabs runs last, which works because the page listener only reads the buttons once a
        // page is selected.
        setupAd();
        setupToolbar();
        setupViewPager();
        setupTablayout();
        setupFabs();
    }

    @Override
    protected void onStart() {
        // Register before posting, because this activity handles its own FormRequest in
        // onEventAsync. Posting first could leave the request with no subscriber.
        EventBus.getDefault().register(this);
        // REQUEST_INITIAL is the initial GET of the form. It is sent on every start, so the form
        // is reloaded when the user returns here.
        EventBus.getDefault().post(new FormRequest(Globals.URL_SELECT_MODEL, Connection.Method.GET, FormRequest.REQUEST_INITIAL, FormModel.getInstance()));
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Once unregistered, Bundle and FormRequest events posted while the activity is stopped
        // are not delivered to it.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (moPubView != null)
            moPubView.destroy();
        // The animators repeat forever, so they are cancelled to stop them from driving the
        // buttons after destruction.
        mFabRightAnimator.cancel();
        mFabCaptchaAnimator.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;
        // The favourites item opens FavouriteActivity. Every other item goes to the superclass.
        if (item.getItemId() == R.id.action_favourites) {
            Intent myIntent = new Intent(MainActivity.this, FavouriteActivity.class);
            MainActivity.this.startActivity(myIntent);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabLeft: {
                // Moves one page back. The left button is hidden on the first page, so this only
                // runs from page 1 onward.
                mViewPager.arrowScroll(View.FOCUS_LEFT);
                break;
            }
            case R.id.fabRight: {
                // This does not move the pager. It submits the current page as REQUEST_UPDATE, and
                // the page only advances when a "next_step" event comes back.
                EventBus.getDefault().post(new FormRequest(Globals.URL_SELECT_MODEL, Connection.Method.POST, FormRequest.REQUEST_UPDATE, FormModel.getInstance()));
                break;
            }
            case R.id.fabCaptcha: {
                // REQUEST_CAPTCHA fetches the captcha image rather than submitting the form.
                EventBus.getDefault().post(new FormRequest(Globals.URL_CAPTCHA, Connection.Method.GET, FormRequest.REQUEST_CAPTCHA, FormModel.getInstance()));
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the first page Back leaves the activity as usual. On any later page it steps back one
        // page instead; for example, page 3 goes to page 2.
        if (mViewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mViewPager.arrowScroll(View.FOCUS_LEFT);
        }
    }

    private void setupAd() {
        // Configures the banner ad with its unit id and keywords from resources, then starts
        // loading it with auto refresh on.
        moPubView = (MoPubView) findViewById(R.id.mopub_ad);
        moPubView.setAdUnitId(getString(R.string.mopub_banner_ad_unit_id));
        moPubView.setAutorefreshEnabled(true);
        moPubView.setKeywords(getString(R.string.mopub_banner_keywords));
        moPubView.loadAd();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayUseLogoEnabled(true);
        }
    }

    private void setupTablayout() {
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    private void setupViewPager() {
        // All fragments are created up front and held by the adapter for the life of the activity.
        mViewPagerAdapter = new ViewPagerAdapter(getFragmentManager());
        android.app.Fragment fragment;
        for (int i = 0; i < tabFragments.length; i++) {
            try {
                // A class that cannot be instantiated is logged and skipped, so the pager ends up
                // with fewer pages. Later titles still pair with their own classes because i
                // indexes both arrays.
                fragment = (android.app.Fragment) tabFragments[i].newInstance();
                mViewPagerAdapter.addFragment(fragment, tabTitles[i]);
            } catch (InstantiationException e) {
                Log.d(TAG, e.getMessage(), e);
            } catch (IllegalAccessException e) {
                Log.d(TAG, e.getMessage(), e);
            }
        }

        mViewPager = (CCViewPager) findViewById(R.id.pager);
        mViewPager.setSwipeable(true);
        mViewPager.setAdapter(mViewPagerAdapter);
        // A limit of length - 1 (4 for five pages) keeps every page alive, so no page is rebuilt
        // and loses its fields when the user moves away from it.
        mViewPager.setOffscreenPageLimit(tabFragments.length - 1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With five pages, page 0 shows only the right button, pages 1 to 3 show back and
                // right, and page 4 shows back and swaps right for the captcha button.
                if (position == 0) {
                    mFabLeft.hide();
                    mFabRight.show();
                    mFabCaptcha.hide();
                } else if (position > 0 && position < mViewPagerAdapter.getCount() - 1) {
                    mFabLeft.show();
                    mFabRight.show();
                    mFabCaptcha.hide();
                } else if (position == mViewPagerAdapter.getCount() - 1) {
                    mFabLeft.show();
                    mFabRight.hide();
                    mFabCaptcha.show();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupFabs() {
        mFabLeft = (FloatingActionButton) findViewById(R.id.fabLeft);
        mFabLeft.setOnClickListener(this);

        mFabRight = (FloatingActionButton) findViewById(R.id.fabRight);
        mFabRight.setOnClickListener(this);

        mFabCaptcha = (FloatingActionButton) findViewById(R.id.fabCaptcha);
        mFabCaptcha.setOnClickListener(this);

        // Animates the button's image level across the full Drawable range 0 to 10000 and repeats
        // forever, so any level-driven drawable set on the button keeps moving. The right and
        // captcha buttons get one animator each.
        mFabRightAnimator = ObjectAnimator.ofInt(mFabRight, "ImageLevel", 0, 10000);
        mFabRightAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mFabRightAnimator.start();

        mFabCaptchaAnimator = ObjectAnimator.ofInt(mFabCaptcha, "ImageLevel", 0, 10000);
        mFabCaptchaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mFabCaptchaAnimator.start();
    }

    private void enableTabsTouchEvents(final boolean enable) {
        // The TabLayout's first child is the strip that holds one view per tab. Returning true
        // from onTouch consumes the touch, so enable false blocks taps on tabs and enable true
        // lets them through. Each call replaces the previous listener.
        LinearLayout tabs = (LinearLayout) mTabLayout.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tabView = tabs.getChildAt(i);
            tabView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return !enable;
                }
            });
        }
    }

    /**
     * Runs on a background thread, so the network calls stay off the main thread. The first three
     * types are form requests and REQUEST_CAPTCHA is the captcha. Any other type is ignored.
     */
    public void onEventAsync(FormRequest formRequest) {
        switch (formRequest.type) {
            case FormRequest.REQUEST_INITIAL:
            case FormRequest.REQUEST_UPDATE:
            case FormRequest.REQUEST_CALCULATE:
                // The initial load, a step submit and the final calculation all go through the
                // same form call; only the request type differs.
                ApiHandler.getInstance().formRequest(formRequest);
                break;
            case FormRequest.REQUEST_CAPTCHA:
                ApiHandler.getInstance().captchaRequest(formRequest);
                break;
        }
    }

    public void onEventMainThread(final Bundle event) {
        // A bundle without "action" gets "NO_ACTION", which matches no branch and is ignored.
        String action = event.getString("action", "NO_ACTION");
        if (action.compareTo("alert_connection") == 0) {
            Snackbar.make(findViewById(R.id.coordinatorLayout), R.string.msg_connection_error, Snackbar.LENGTH_SHORT).show();
        } else if (action.compareTo("loading") == 0) {
            // Loading true locks the tabs, swiping and all three buttons, and shows the progress
            // image on the right and captcha buttons. Loading false restores the chevron and
            // confirm icons. A bundle without action_data changes nothing.
            if (event.containsKey("action_data")) {
                boolean data = event.getBoolean("action_data");
                if (data) {
                    enableTabsTouchEvents(false);
                    mViewPager.setSwipeable(false);
                    mFabLeft.setEnabled(false);
                    mFabRight.setEnabled(false);
                    mFabCaptcha.setEnabled(false);
                    mFabRight.setImageDrawable(getResources().getDrawable(R.drawable.custom_progress_bar));
                    mFabCaptcha.setImageDrawable(getResources().getDrawable(R.drawable.custom_progress_bar));
                } else {
                    enableTabsTouchEvents(true);
                    mViewPager.setSwipeable(true);
                    mFabLeft.setEnabled(true);
                    mFabRight.setEnabled(true);
                    mFabCaptcha.setEnabled(true);
                    mFabRight.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_right));
                    mFabCaptcha.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_confirm));
                }
            }
        } else if (action.compareTo("action_right") == 0) {
            // Makes the same choice as the buttons. Before the last page it submits the step; on
            // the last page it requests the captcha. For example, with five pages, position 4
            // requests the captcha.
            int position = mViewPager.getCurrentItem();
            if (position < mViewPagerAdapter.getCount() - 1) {
                EventBus.getDefault().post(new FormRequest(Globals.URL_SELECT_MODEL, Connection.Method.POST, FormRequest.REQUEST_UPDATE, FormModel.getInstance()));
            } else {
                EventBus.getDefault().post(new FormRequest(Globals.URL_CAPTCHA, Connection.Method.GET, FormRequest.REQUEST_CAPTCHA, FormModel.getInstance()));
            }
        } else if (action.compareTo("next_step") == 0) {
            // Advances one page only when this reply arrives, completing what the right button
            // started.
            mViewPager.arrowScroll(View.FOCUS_RIGHT);
        } else if (action.compareTo("show_captcha") == 0) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Builds a dialog that cannot be cancelled. It shows the captcha bitmap from the
            // bundle's "bitmap" entry and a text field for the answer.
            View layout = inflater.inflate(R.layout.dialog_captcha, (ViewGroup) findViewById(R.id.layout_root));
            final EditText captchaText = (EditText) layout.findViewById(R.id.captchaText);
            ImageView image = (ImageView) layout.findViewById(R.id.captchaImage);
            image.setImageBitmap(event.getParcelable("bitmap"));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout)
                    .setMessage(getString(R.string.msg_captcha_required))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            // An empty answer posts nothing. A non-empty answer is stored and sent
                            // as REQUEST_CALCULATE to the view-model address.
                            if (captchaText != null && captchaText.getText().length() > 0) {
                                // The response must be stored on the shared FormModel before
                                // posting, since the request carries that same instance.
                                FormModel.getInstance().setJ_captcha_response(captchaText.getText().toString());
                                EventBus.getDefault().post(new FormRequest(Globals.URL_VIEW_MODEL, Connection.Method.POST, FormRequest.REQUEST_CALCULATE, FormModel.getInstance()));
                                dialog.dismiss();
                            }
                        }
                    });

            // The dialog is kept in a final local so that the editor listener below can dismiss
            // it.
            final AlertDialog alert = builder.create();
            alert.show();

            // Shows the keyboard when the field gains focus. Posting to the view's queue delays
            // the call until the field is ready, and the requestFocus call at the end of this
            // branch triggers it.
            captchaText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    captchaText.post(new Runnable() {
                        public void run() {
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(captchaText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });

            captchaText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;

                    // IME Done, or an Enter key press, submits the answer the same way OK does.
                    // The action counts as handled even when the text is empty, so the keyboard's
                    // default handling for it does not run.
                    if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                        if (captchaText.getText().length() > 0) {
                            FormModel.getInstance().setJ_captcha_response(captchaText.getText().toString());
                            EventBus.getDefault().post(new FormRequest(Globals.URL_VIEW_MODEL, Connection.Method.POST, FormRequest.REQUEST_CALCULATE, FormModel.getInstance()));
                            alert.dismiss();
                        }
                        handled = true;
                    }

                    return handled;
                }
            });

            captchaText.requestFocus();
        } else if (action.compareTo("show_vehicle") == 0) {
            // Passes the result page's HTML to WebViewActivity in the "html" extra.
            Intent myIntent = new Intent(MainActivity.this, WebViewActivity.class);
            myIntent.putExtra("html", event.getString("html"));
            MainActivity.this.startActivity(myIntent);
        } else if (action.compareTo("calculate_validation_error") == 0) {
            Snackbar.make(findViewById(R.id.coordinatorLayout), R.string.msg_control_code_error, Snackbar.LENGTH_SHORT).show();
        } else if (action.compareTo("registration") == 0) {
            // Passes the registration page's HTML to RegistrationActivity, which reads the same
            // "html" extra.
            Intent myIntent = new Intent(MainActivity.this, RegistrationActivity.class);
            myIntent.putExtra("html", event.getString("html"));
            MainActivity.this.startActivity(myIntent);
        }
    }

    /**
     * Keeps fragments and titles in two lists that are always added together, so index i in one
     * list matches index i in the other. getItem returns the instance created in setupViewPager
     * rather than building a new one.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<android.app.Fragment> mFragments = new ArrayList<android.app.Fragment>();
        private final List<String> mFragmentTitles = new ArrayList<String>();

        public ViewPagerAdapter(android.app.FragmentManager fm) {
            super(fm);
        }

        public void addFragment(android.app.Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public android.app.Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
}
