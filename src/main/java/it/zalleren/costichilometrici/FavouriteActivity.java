/*
 * Lists the saved vehicles from Realm, sorted by make and then model label, and lets the user
 * delete the selected one or request its cost sheet. Clicking a row shows both buttons and stores
 * the row in mFavourite, which both actions read. The cost request is a two-step exchange over the
 * EventBus: the captcha button posts a REQUEST_CAPTCHA FormRequest, onEventAsync passes it to
 * ApiHandler on a background thread, and the show_captcha Bundle that comes back opens a dialog
 * whose answer is posted as REQUEST_CALCULATE. Results arrive as action Bundles handled on the
 * main thread, which toggle the buttons while loading, open WebViewActivity for the page or show a
 * Snackbar. Bus registration lasts from onResume to onPause.
 */
package it.zalleren.costichilometrici;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mopub.mobileads.MoPubView;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import it.zalleren.costichilometrici.adapters.FavouriteAdapter;
import it.zalleren.costichilometrici.events.FavouriteEvent;
import it.zalleren.costichilometrici.events.FormRequest;
import it.zalleren.costichilometrici.models.Favourite;
import it.zalleren.costichilometrici.models.FormModel;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;

public class FavouriteActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String TAG = FavouriteActivity.class.getName();
    FloatingActionButton mFabDelete;
    FloatingActionButton mFabCaptcha;
    /**
     * Started in setupFabs and repeated until onDestroy cancels it; it drives the captcha button's
     * image level from 0 to 10000, so a level-dependent drawable on the button animates.
     */
    ObjectAnimator mFabCaptchaAnimator;
    /**
     * Opened in fetchFavourites and kept open so the query results held by the adapter stay live;
     * closed in onDestroy.
     */
    private Realm mRealm;
    private FavouriteAdapter mAdapter;
    private ListView mListView;
    private View mEmptyView;
    private View mFooterView;
    /**
     * The selected vehicle, null until a row is clicked; the captcha button does nothing while it
     * is null.
     */
    private Favourite mFavourite;

    private MoPubView moPubView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favourite);

        mFooterView = getLayoutInflater().inflate(R.layout.list_footer_padding, null);

        mEmptyView = findViewById(R.id.empty_layout);
        TextView tv_empty_text = (TextView) mEmptyView.findViewById(R.id.empty_text);
        tv_empty_text.setText(R.string.msg_no_vehicles);

        setupAd();
        setupToolbar();
        setupFabs();
        setupList();
    }

    @Override
    protected void onResume() {
        // Registered here and unregistered in onPause, so results are delivered only while the
        // activity is in the foreground.
        EventBus.getDefault().register(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        // onPause has normally already unregistered, so the check avoids unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        // A loading=false Bundle posted while the activity is unregistered never arrives, so the
        // buttons are reset to their idle state here rather than left disabled.
        mFabDelete.setEnabled(true);
        mFabCaptcha.setEnabled(true);
        mFabCaptcha.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_confirm));
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (moPubView != null) {
            moPubView.destroy();
        }
        mFabCaptchaAnimator.cancel();
        if (mRealm != null) {
            mRealm.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabDelete: {
                // The event carries no vehicle; onEvent reads the selection from mFavourite
                // instead.
                EventBus.getDefault().post(new FavouriteEvent(null, FavouriteEvent.EVENT_DELETE));
                break;
            }
            case R.id.fabCaptcha: {
                if (mFavourite != null) {
                    // Builds the form data from the saved vehicle; the request fetches a captcha
                    // image for it.
                    FormModel formModel = FormModel.getInstanceFromFavourite(mFavourite);
                    // REQUEST_CAPTCHA is routed by onEventAsync to captchaRequest on a background
                    // thread.
                    EventBus.getDefault().post(new FormRequest(
                            Globals.URL_CAPTCHA,
                            Connection.Method.GET,
                            FormRequest.REQUEST_CAPTCHA,
                            formModel
                            )
                    );
                }
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mFabDelete.show();
        mFabCaptcha.show();
        // The footer is added as not selectable, so positions here fall on vehicle rows.
        mFavourite = (Favourite) mAdapter.getItem(position);
    }

    private void setupAd() {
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
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupFabs() {
        mFabDelete = (FloatingActionButton) findViewById(R.id.fabDelete);
        mFabDelete.setOnClickListener(this);

        mFabCaptcha = (FloatingActionButton) findViewById(R.id.fabCaptcha);
        mFabCaptcha.setOnClickListener(this);

        // ImageLevel is set through setImageLevel on the button, running from 0 to 10000 on each
        // repeat.
        mFabCaptchaAnimator = ObjectAnimator.ofInt(mFabCaptcha, "ImageLevel", 0, 10000);
        mFabCaptchaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mFabCaptchaAnimator.start();
    }

    private void setupList() {
        // The list is built only once; later calls leave the existing adapter in place.
        if (mAdapter == null) {
            List<Favourite> favourites = fetchFavourites();
            mAdapter = new FavouriteAdapter(this);
            mAdapter.setData(favourites);

            mListView = (ListView) findViewById(R.id.list);
            if (null != mFooterView) {
                // Added before setAdapter, which older platform versions require, with
                // isSelectable false so clicks on the padding do nothing.
                mListView.addFooterView(mFooterView, null, false);
            }

            if (null != mEmptyView) {
                mListView.setEmptyView(mEmptyView);
            }

            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
            mAdapter.notifyDataSetChanged();
            mListView.invalidate();
        }
    }

    /**
     * Runs on the posting thread. Deletion opens its own Realm instance and closes it in finally,
     * whatever the outcome.
     */
    public void onEvent(FavouriteEvent favouriteEvent) {
        Bundle b;
        switch (favouriteEvent.type) {
            case FavouriteEvent.EVENT_DELETE: {
                // remove vehicle
                Realm realm = Realm.getInstance(this);
                try {
                    realm.beginTransaction();
                    RealmQuery<Favourite> query = realm.where(Favourite.class);
                    // Matches on lstModelli alone, so when several saved vehicles share that value
                    // only the first found is removed.
                    Favourite favourite = query.equalTo("lstModelli", mFavourite.getLstModelli()).findFirst();
                    if (favourite != null) {
                        favourite.removeFromRealm();
                    }
                    realm.commitTransaction();
                    b = new Bundle();
                    b.putString("action", "vehicle_removed");
                    EventBus.getDefault().post(b);
                } catch (Exception e) {
                    // Any failure, including a missing selection, rolls back the open transaction
                    // before the error is reported.
                    realm.cancelTransaction();
                    b = new Bundle();
                    b.putString("action", "vehicle_removing_error");
                    EventBus.getDefault().post(b);
                } finally {
                    realm.close();
                }
            }
            break;
        }
    }

    /**
     * Runs on a background thread because ApiHandler blocks on the network. Only
     * REQUEST_CALCULATE and REQUEST_CAPTCHA are acted on here.
     */
    public void onEventAsync(FormRequest formRequest) {
        switch (formRequest.type) {
            case FormRequest.REQUEST_CALCULATE:
                ApiHandler.getInstance().formRequest(formRequest);
                break;
            case FormRequest.REQUEST_CAPTCHA:
                ApiHandler.getInstance().captchaRequest(formRequest);
                break;
            default:
                break;
        }
    }

    /**
     * Receives every Bundle on the bus, from ApiHandler and from onEvent; a Bundle without an
     * action falls to NO_ACTION and matches no branch.
     */
    public void onEventMainThread(Bundle event) {
        String action = event.getString("action", "NO_ACTION");
        if (action.compareTo("alert_connection") == 0) {
            Snackbar.make(findViewById(R.id.coordinatorLayout), R.string.msg_connection_error, Snackbar.LENGTH_SHORT).show();
        } else if (action.compareTo("loading") == 0) {
            // true disables both buttons and swaps in the progress image for the animator to run;
            // false restores the confirm icon and re-enables them.
            if (event.containsKey("action_data")) {
                boolean data = event.getBoolean("action_data");
                if (data) {
                    mFabDelete.setEnabled(false);
                    mFabCaptcha.setEnabled(false);
                    mFabCaptcha.setImageDrawable(getResources().getDrawable(R.drawable.custom_progress_bar));
                } else {
                    mFabDelete.setEnabled(true);
                    mFabCaptcha.setEnabled(true);
                    mFabCaptcha.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_confirm));
                }
            }
        } else if (action.compareTo("show_captcha") == 0) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_captcha, (ViewGroup) findViewById(R.id.layout_root));
            final EditText captchaText = (EditText) layout.findViewById(R.id.captchaText);
            ImageView image = (ImageView) layout.findViewById(R.id.captchaImage);
            image.setImageBitmap(event.getParcelable("bitmap"));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the dialog closes only through its buttons or the keyboard action
            // below.
            builder.setView(layout)
                    .setMessage(getString(R.string.msg_captcha_required))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // An empty answer sends nothing.
                            if (captchaText != null && captchaText.getText().length() > 0) {
                                // A fresh FormModel from the selection carries the typed answer;
                                // onEventAsync sends the REQUEST_CALCULATE post to URL_VIEW_MODEL
                                // through ApiHandler.formRequest.
                                FormModel formModel = FormModel.getInstanceFromFavourite(mFavourite);
                                formModel.setJ_captcha_response(captchaText.getText().toString());
                                EventBus.getDefault().post(new FormRequest(
                                        Globals.URL_VIEW_MODEL,
                                        Connection.Method.POST,
                                        FormRequest.REQUEST_CALCULATE,
                                        formModel
                                        )
                                );
                                dialog.dismiss();
                            }
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
            captchaText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The keyboard request is posted to the view's queue so it runs after the
                    // current UI work, when the dialog is on screen; requestFocus below triggers
                    // it.
                    captchaText.post(new Runnable() {
                        @Override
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
                    // Both the Done action and an Enter key press submit. With empty text nothing
                    // is posted but the event is still consumed, so the dialog stays open.
                    if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                        if (captchaText.getText().length() > 0) {
                            FormModel formModel = FormModel.getInstanceFromFavourite(mFavourite);
                            formModel.setJ_captcha_response(captchaText.getText().toString());
                            EventBus.getDefault().post(new FormRequest(
                                    Globals.URL_VIEW_MODEL,
                                    Connection.Method.POST,
                                    FormRequest.REQUEST_CALCULATE,
                                    formModel
                                    )
                            );
                            alert.dismiss();
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
            captchaText.requestFocus();
        } else if (action.compareTo("show_vehicle") == 0) {
            Intent intent = new Intent(this, WebViewActivity.class);
            // The page HTML from ApiHandler is passed whole to WebViewActivity.
            intent.putExtra("html", event.getString("html"));
            startActivity(intent);
        } else if (action.compareTo("calculate_validation_error") == 0) {
            Snackbar.make(findViewById(R.id.coordinatorLayout), R.string.msg_control_code_error, Snackbar.LENGTH_SHORT).show();
        } else if (action.compareTo("vehicle_removed") == 0) {
            // The adapter's live results already lack the removed vehicle; row 0 is then checked
            // and becomes the new selection.
            mAdapter.notifyDataSetChanged();
            mListView.setItemChecked(0, true);
            mFavourite = (Favourite) mAdapter.getItem(0);
            Snackbar.make(findViewById(R.id.coordinatorLayout), R.string.msg_vehicle_removed, Snackbar.LENGTH_SHORT).show();
        } else if (action.compareTo("vehicle_removing_error") == 0) {
            Snackbar.make(findViewById(R.id.coordinatorLayout), R.string.msg_vehicle_removing_error, Snackbar.LENGTH_SHORT).show();
        }
    }

    private List<Favourite> fetchFavourites() {
        List<Favourite> items = new ArrayList<>();
        try {
            String[] fieldNames = new String[]{"lstMarcheLabel", "lstModelliLabel"};
            // One sort order per field: make label first, then model label within the same make.
            Sort[] sortAscending =new Sort[]{Sort.ASCENDING, Sort.ASCENDING};

            mRealm = Realm.getInstance(this);
            RealmQuery<Favourite> query = mRealm.where(Favourite.class);
            items = query.findAllSorted(fieldNames, sortAscending);
        } catch (Exception e) {
            Snackbar.make(findViewById(R.id.coordinatorLayout), R.string.msg_generic_error, Snackbar.LENGTH_SHORT).show();
        }

        return items;
    }

}
