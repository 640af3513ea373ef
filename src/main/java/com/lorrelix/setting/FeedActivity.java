/*
 * Runs the feedback screen, where a user types a message and optional contact, attaches up to
 * MAX_IMAGES uploaded pictures and submits it all with device and keyboard diagnostics. onCreate
 * builds the image grid first and then the header with the input fields, because the header is
 * attached to the grid's adapter. Picked images go through onActivityResult to uploadImage, and
 * the upload results are kept in imagePaths. Submitting goes from onClick through
 * validateAndSubmit to submitFeedback. The request is handed to FeedSubmitObserver, which reaches
 * back into this activity through the static accessors to reset the form.
 */
package com.lorrelix.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lantarex.ime.EngineFlags;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.readystatesoftware.viewbadger.BadgeView;
import com.lorrelix.LorrelixHelpActivity;
import com.lorrelix.api.ApiClient;
import com.lorrelix.api.ApiService;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.GridSpaceDecoration;
import com.lorrelix.baselibrary.RtlGridLayoutManager;
import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.utils.AppUtil;
import com.lorrelix.baselibrary.utils.BackgroundTask;
import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.baselibrary.utils.EventRegistry;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.RxUtils;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.common.util.info.DeviceInfo;
import com.lorrelix.gifts.AdIdManager;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.ime.cursor.InputCursorHelper;
import com.lorrelix.ime.font.FontManager;
import com.lorrelix.ime.statistics.ReportHelper;
import com.lorrelix.imagelibrary.ImageLoader;
import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.keyboard.KeyboardSizeHelper;
import com.lorrelix.keyboard.config.KeyboardApp;
import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.util.CacheUtils;

import events.FeedbackEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import settings.SettingsStore;

/**
 * Listens for clicks on the submit button only; the toolbar, image grid and header views get their
 * own listeners.
 */
public class FeedActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Request code passed to startActivityForResult in pickImage and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_PICK_IMAGE = 22;
    /**
     * Placeholder entry in imagePaths that the adapter draws as the add tile; it is always kept
     * last while present.
     */
    public static final String ADD_MARKER = "add";
    /**
     * Upper bound on attached images; when it is reached the add marker is taken out of the list.
     */
    public static final int MAX_IMAGES = 6;
    private EditText contentInput;
    private EditText contactInput;
    private Button submitButton;
    private RecyclerView recyclerView;
    private FeedImageAdapter imageAdapter;
    private LorrelixToolbar toolbar;
    private ImageView toolbarIcon;
    private BadgeView badgeView;
    private boolean hasMoreRed;
    /**
     * Backing list of the grid adapter, shared by reference, so changing it and calling
     * notifyDataSetChanged is enough to redraw. It holds upload results followed by ADD_MARKER, or
     * exactly MAX_IMAGES results with no marker.
     */
    private List<String> imagePaths;
    private Disposable submitDisposable;
    private View headerView;
    /**
     * Created on the first submission and reused after that; FeedSubmitObserver dismisses it and
     * onDestroy dismisses it again.
     */
    private ProgressDialog progressDialog = null;


    /**
     * Diagnostic text built by appendDebugInfo and appended to the app info sent in
     * submitFeedback.
     */
    private String reportInfo = "";
    /**
     * Both social links start empty, so initHeader hides their rows unless they are set before it
     * runs.
     */
    private String instagramUrl = "";
    private String facebookUrl = "";


    /**
     * The two header input fields, handed to BackgroundTask on every touch in dispatchTouchEvent.
     */
    private List<View> inputViews;
    private TextView helpCenterTitle;
    private SpannableString helpText;


    /**
     * Every editor action is consumed by returning true; only IME_NULL, the plain Enter key case,
     * also hides the keyboard.
     */
    private boolean onContentEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_NULL) {
            hideKeyboard();
        }
        return true;
    }

    private boolean onContactEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_NULL) {
            hideKeyboard();
        }
        return true;
    }

    /**
     * Only the delete button on an image tile reacts. If removing that tile drops the list below
     * MAX_IMAGES with no marker, as when all six slots were full, the add tile comes back at the
     * end.
     */
    private void onImageChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.feed_item_delete) {
            imagePaths.remove(position);
            if (!imagePaths.contains(ADD_MARKER)) {
                imagePaths.add(ADD_MARKER);
            }
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only a tap on the last tile can open the picker. With [a,b,c,d,e,add], size is 6 and get(5)
     * is the marker, so the picker opens. With [a,b,c,d,e,f], get(5) is an image, so nothing
     * happens.
     */
    private void onImageItemClick(BaseQuickAdapter adapter, View view, int position) {
        int lastIndex = imagePaths.size() - 1;
        if (position == lastIndex) {
            if (imagePaths.size() < MAX_IMAGES) {
                pickImage();
            } else if (ADD_MARKER.equals(imagePaths.get(MAX_IMAGES - 1))) {
                pickImage();
            }
        }
    }

    /**
     * Binds each imagePaths entry to a grid tile: the marker becomes a centred add icon with its
     * delete button hidden, and any other entry is loaded as a cropped image with delete visible.
     */
    class FeedImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


        public FeedImageAdapter(int layoutResId) {
            super(layoutResId);
        }


        @Override
        protected void convert(BaseViewHolder helper, String item) {
            ImageView iv = helper.getView(R.id.feed_image);
            // Registering the delete child click here is what routes taps to onImageChildClick.
            helper.addOnClickListener(R.id.feed_item_delete);
            if (ADD_MARKER.equals(item)) {
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iv.setImageResource(R.drawable.ic_add);
                helper.setGone(R.id.feed_item_delete, false);
            } else {
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                helper.setVisible(R.id.feed_item_delete, true);
                ImageLoader.loadImage(getApplicationContext(), item, 0, iv);
            }
        }
    }

    /**
     * Clears the persisted unread flag and drops the badge reference, so the next FeedbackEvent
     * builds a fresh badge, then opens the feedback list.
     */
    private void onMoreClick(View view) {
        hasMoreRed = false;
        PrefsUtils.putBoolean(this, "FEED_MORE_RED", hasMoreRed);
        if (badgeView != null) {
            badgeView.hide();
            badgeView = null;
        }
        startActivity(new Intent(this, FeedListActivity.class));
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Runs inside the map step, before observeOn, so the local database insert happens on the io
     * thread. Any failure is swallowed and the response still reaches FeedSubmitObserver.onNext.
     */
    private ResponseBody persistSubmission(String content, ResponseBody responseBody) throws Exception {
        try {
            FeedbackDbHelper dbHelper = new FeedbackDbHelper(this);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.insertUserFeedback(db, content);
        } catch (Throwable e) {
            // Keeping a local copy is best effort; the submission result is passed on regardless.
        }
        return responseBody;
    }

    // A 12-character code starting with "sample" and ending with "zp" opens the hidden help screen.
    private boolean isDebugCode() {
        String content = contentInput.getText().toString().trim();
        if (content.length() == 12 && content.startsWith("sample") && content.endsWith("zp")) {
            return true;
        }
        return false;
    }

    /**
     * Reads the ring stream volume as text; any exception gives "unknown".
     */
    private String getVolumeLevel() {
        try {
            int level = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING);
            return level + "";
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Adds one line block of settings, engine flags, skin, sound, device ids and keyboard size
     * data to reportInfo. An exception at any step silently stops the appending, so reportInfo can
     * end partway through.
     */
    private void appendDebugInfo() {
        try {
            reportInfo += "\n-------------\n";
            reportInfo += getPackageName() + "\n";
            reportInfo += "Transliterate:" + PrefsUtils.getBoolean(BaseApp.context, "IS_TRANSLITERATE_OPEN", false) + "\n";
            reportInfo += "FontHelper:" + PrefsUtils.getBoolean(BaseApp.context, "IS_FONT_HELPER_OPEN", false) + "\n";
            reportInfo += "QuickTool:" + PrefsUtils.getBoolean(BaseApp.context, "IS_QUICK_TOOL_OPEN_V1", false) + "\n";
            reportInfo += "UnderlineSuggest:" + InputCursorHelper.getInstance().getUnderlineSuggest() + "\n";
            reportInfo += "GlobalPredict:" + EngineFlags.globalPredict + ";";
            reportInfo += "EnPredict:" + EngineFlags.enPredict + ";ArPredict:" + EngineFlags.arPredict + "\n";
            reportInfo += "correctGlobal:"+ PrefsUtils.getBoolean(this,"IS_AUTO_CORRECT_COMMIT_OPEN_GLOBAL",false)+";";
            reportInfo += "correctAr:"+ PrefsUtils.getBoolean(this,"IS_AUTO_CORRECT_COMMIT_OPEN_AR",false)+";correctEn:"+PrefsUtils.getBoolean(this,"IS_AUTO_CORRECT_COMMIT_OPEN_EN",false)+"\n";
            reportInfo += "AutoCaps:" + PrefsUtils.getBoolean(BaseApp.context, "IS_KZ_AUTO_CAPS_V1", false) + "\n";
            reportInfo += "NumberRow:" + PrefsUtils.getBoolean(BaseApp.context, "IS_NUMBER_ROW", false) + "\n";
            reportInfo += "KeyPreview:" + KeyboardApp.config.getKeyPreview() + "\n";
            String skinName = SkinManager.getCurrentSkin() == null ? "default" : SkinManager.getCurrentSkin().getReportName();
            reportInfo += "SkinName:" + skinName + "\n";
            String ringInfo = "SystemRing:" + getVolumeLevel();
            if (SettingsStore.getInstance(BaseApp.context).isKeySoundOn()) {
                ringInfo += ";imeRing:" + SettingsStore.getInstance(BaseApp.context).getSoundName();
            } else {
                ringInfo += ";imeRing:disable";
            }
            reportInfo += ringInfo;
            reportInfo += ";androidId:" + DeviceInfo.getAndroidId(BaseApp.context);
            reportInfo += ";adId:" + AdIdManager.getAdId();

            StringBuilder sizeInfo = new StringBuilder();
            KeyboardSizeHelper helper = KeyboardSizeHelper.INSTANCE;
            helper.appendDebugInfo(sizeInfo);
            // The keyboard view is null when the keyboard is not showing, and then the text size
            // entries are left out; the computed size also needs a loaded keyboard.
            KeyboardView keyboardView = SoftKeyboard.getInstance().getKeyboardView();
            if (keyboardView != null) {
                int keyTextSize = (int) keyboardView.getKeyTextSize();
                sizeInfo.append(";ShowTextSize:" + keyTextSize);
                KeyboardProvider provider = keyboardView.getKeyboard();
                if (provider!= null){
                    int calTextSize = helper.computeKeyHeight(provider.getWidth(), false);
                    sizeInfo.append(";CalTextSize:" + calTextSize);
                }
            }
            reportInfo += sizeInfo.toString();

        } catch (Exception ignored) {
        }

    }

    /**
     * Builds the feedback request on the io scheduler and delivers the result to
     * FeedSubmitObserver on the main thread. The device string reads, for example,
     * model/Android<release>/ApiLevel<sdk>/Lang:en-US/sa, where the Lang part is empty if the
     * locale lookup throws.
     */
    private void submitFeedback(String url, String content, String uploadResult) {
        String lang = "";
        try {
            Locale locale = Locale.getDefault();
            lang = "/Lang:" + locale.getLanguage() + "-" + locale.getCountry();
        } catch (Exception e) {
        }

        String contact = contactInput.getText().toString().trim();

        if (TextUtils.isEmpty(contact)) {
            contact = "";
        }

        ApiService service = ApiClient.getService();
        Disposable disposable = service.postFeedback(url, "1.18.142", DeviceInfo.getAndroidId(BaseApp.context),
                DeviceInfo.getDeviceId(BaseApp.context), AppUtil.getAppInfo(BaseApp.context) + reportInfo,
                DeviceInfo.getDeviceModel() + "/Android" + Build.VERSION.RELEASE + "/ApiLevel" + Build.VERSION.SDK_INT + lang +
                        "/" + getProductName(),
                DeviceInfo.getChannel(BaseApp.context), DeviceInfo.getNetworkType(BaseApp.context), contact, DeviceInfo.getRomInfo(), content,
                imagePaths.contains(ADD_MARKER) ? imagePaths.subList(0, imagePaths.size() - 1) : imagePaths, uploadResult)
                .subscribeOn(Schedulers.io())
                .map(responseBody -> persistSubmission(content, responseBody))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new FeedSubmitObserver(this));
        // Kept so onDestroy can dispose it, which stops the observer from touching a destroyed
        // activity.
        submitDisposable = disposable;
        RxUtils.addDisposable(disposable);
    }

    /**
     * If no activity can handle ACTION_PICK, the exception is caught and a failure toast is shown.
     */
    private void pickImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (Exception e) {
            ToastUtils.show(this, com.lorrelix.imageeditor.R.string.opera_fail);
        }
    }

    /**
     * Empty or whitespace-only content shows a prompt and stops. Otherwise the progress dialog is
     * shown and, once FeedUploadUtils.prepareUpload reports its result, that result is passed on
     * to submitFeedback as uploadResult.
     */
    private void validateAndSubmit() {
        final String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, getString(R.string.please_input_feedback));
            return;
        }

        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, getString(R.string.feedback), getString(R.string.feedback_progressing));
            progressDialog.setCanceledOnTouchOutside(false);
        }

        FeedUploadUtils.prepareUpload(result -> submitFeedback("https://ime.example/api/user_feedback", content, result));
    }

    /**
     * Registers this activity with EventRegistry for the upload and unregisters it in both
     * callbacks. On success the result is inserted just before the marker; when that makes seven
     * entries, the list holds six images and the marker is removed, which stops further additions.
     */
    private void uploadImage(Uri uri) {
        EventRegistry.getInstance().register(this);
        FeedUploadUtils.submitPhoto(uri, new FeedUploadUtils.SubmitPhotoCallback() {
            @Override
            public void onSuccess(@Nullable String result) {
                EventRegistry.getInstance().unregister();
                if (!TextUtils.isEmpty(result)) {
                    imagePaths.add(imagePaths.size() - 1, result);
                    if(imagePaths.size() == MAX_IMAGES + 1) {
                        imagePaths.remove(ADD_MARKER);
                    }
                    imageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void error(@Nullable Throwable e) {
                EventRegistry.getInstance().unregister();
                ToastUtils.show(getApplicationContext(), R.string.network_not_available);
            }
        });
    }

    /**
     * Package-level accessors that let FeedSubmitObserver read and reset this activity's private
     * state.
     */
    static List<String> getImagePaths(FeedActivity activity) {
        return activity.imagePaths;
    }

    static FeedImageAdapter getImageAdapter(FeedActivity activity) {
        return activity.imageAdapter;
    }

    static EditText getContactInput(FeedActivity activity) {
        return activity.contactInput;
    }

    static ProgressDialog getProgressDialog(FeedActivity activity) {
        return activity.progressDialog;
    }

    static EditText getContentInput(FeedActivity activity) {
        return activity.contentInput;
    }

    /**
     * Both input fields share one window, so the content field's token hides the keyboard for
     * either. Failures are ignored.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViewById(R.id.root);
        // The grid must be set up before initHeader, which adds its header view to imageAdapter
        // and would otherwise find it null.
        recyclerView = findViewById(R.id.feed_recycler);
        initImageList();
        initHeader();
        submitButton = findViewById(R.id.submit);
        // Disabled until the content watcher in initHeader sees non-blank text.
        submitButton.setEnabled(false);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTypeface(FontManager.getInstance().getTypeface());
        toolbar.setTitle(R.string.feedback);
        toolbar.setMenuIcon(R.drawable.feed_more);
        toolbarIcon = (ImageView) toolbar.findViewById(R.id.toolbar_icon);
        // The badge is shown only when the persisted unread flag is set; onMoreClick clears it and
        // onFeedBackReceive shows it again.
        hasMoreRed = PrefsUtils.getBoolean(this, "FEED_MORE_RED", false);
        if (hasMoreRed) {
            badgeView = new BadgeView(this, toolbarIcon);
            badgeView.setWidth((int) DimenUtils.getDimension(R.dimen.d_8));
            badgeView.setHeight((int) DimenUtils.getDimension(R.dimen.d_8));
            badgeView.show();
        }
        toolbar.setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClick(v);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });
        submitButton.setOnClickListener(this);
        // Runs once per creation, so reportInfo gets one diagnostic block for each activity
        // instance.
        appendDebugInfo();
        // Paired with the unregister call in onDestroy; without it onFeedBackReceive never fires.
        EventBus.getDefault().register(this);

        ReportHelper.fetchFeedbackReplies(BaseApp.context, null);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here because a dialog still showing when its activity is destroyed leaks its
        // window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        RxUtils.dispose(submitDisposable);
        CacheUtils.clear();
        FeedUploadUtils.release();
        super.onDestroy();
    }

    private void openFacebook(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(facebookUrl));
        startActivity(intent);

    }

    private void openInstagram(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(instagramUrl));
        startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is passed to BackgroundTask together with the two input fields before normal
        // dispatch.
        BackgroundTask.handleTouchEvent(this, ev, inputViews);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Inflates the form header into the grid, wires the editor actions and the submit-enabling
     * watcher, and builds the help text with a link.
     */
    private void initHeader() {
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_feedback_head, recyclerView, false);
        contentInput = headerView.findViewById(R.id.content);
        contactInput = headerView.findViewById(R.id.contact);
        helpCenterTitle = headerView.findViewById(R.id.help_center_title);
        inputViews = Arrays.asList(contentInput, contactInput);

        LinearLayout socialGroup = headerView.findViewById(R.id.social_group);
        ViewGroup facebookGroup = headerView.findViewById(R.id.facebook);
        ViewGroup instagramGroup = headerView.findViewById(R.id.instagram);
        TextView facebookText = headerView.findViewById(R.id.facebook_text);
        TextView instagramText = headerView.findViewById(R.id.instagram_text);
        int color = getResources().getColor(R.color.keyboard_colorAccent);
        facebookText.setTextColor(color);
        instagramText.setTextColor(color);

        // The social group is hidden outright, and each link row is also hidden when its URL is
        // empty.
        socialGroup.setVisibility(View.GONE);

        if (TextUtils.isEmpty(instagramUrl)) {
            instagramGroup.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(facebookUrl)) {
            facebookGroup.setVisibility(View.GONE);
        }
        facebookGroup.setOnClickListener(v -> openFacebook(v));
        instagramGroup.setOnClickListener(v -> openInstagram(v));
        contentInput.setOnEditorActionListener((v, actionId, event) -> onContentEditorAction(v, actionId, event));
        contactInput.setOnEditorActionListener((v, actionId, event) -> onContactEditorAction(v, actionId, event));
        imageAdapter.addHeaderView(headerView);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled only while the trimmed content is non-empty, the same check
                // validateAndSubmit repeats.
                String trim = contentInput.getText().toString().trim();
                if (TextUtils.isEmpty(trim)) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        });

        final String ANNOUNCE = "نرحب بجميع اسئلتكم واقتراحاتكم حول التطبيق ولقد قمنا أيضاً بالإجابه على عدد من الاسئله والمشاكل الشائعه يمكنكم الأطلاع عليها  الأسئله الشائعه";
        helpText = new SpannableString(ANNOUNCE);
        // Characters 126 to 141 of the text are underlined, coloured blue and made clickable to
        // open HelpActivity. The three spans use the same range, so it must stay inside the
        // string's length.
        helpText.setSpan(new UnderlineSpan(), 126, 141, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        helpText.setSpan(new ForegroundColorSpan(Color.BLUE), 126, 141, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        helpText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(FeedActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        }, 126, 141, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        helpCenterTitle.setText(helpText);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; the transparent
        // highlight hides the press colour.
        helpCenterTitle.setMovementMethod(LinkMovementMethod.getInstance());
        helpCenterTitle.setHighlightColor(Color.TRANSPARENT);

    }


    private void initImageList() {
        imageAdapter = new FeedImageAdapter(R.layout.feedback_item);
        // A three-column grid laid out right to left.
        RecyclerView.LayoutManager layoutManager = new RtlGridLayoutManager(this, 3);
        ((RtlGridLayoutManager) layoutManager).setRtl(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(imageAdapter);
        int space = (int) DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_16);
        recyclerView.addItemDecoration(new GridSpaceDecoration(space, space, recyclerView));
        imageAdapter.setOnItemChildClickListener((adapter, view, position) -> onImageChildClick(adapter, view, position));
        imageAdapter.setOnItemClickListener((adapter, view, position) -> onImageItemClick(adapter, view, position));
        // Starts with only the marker, so the first tap on the add tile hits the last index and
        // opens the picker.
        imagePaths = new LinkedList<>();
        imagePaths.add(ADD_MARKER);
        imageAdapter.setNewData(imagePaths);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks return early. A null data intent throws inside the try, and the
        // exception is caught and printed.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PICK_IMAGE) {
            Uri uri = null;
            try {
                uri = data.getData();
                uploadImage(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            // A content string matching isDebugCode opens the help screen instead of sending the
            // feedback.
            if (isDebugCode()) {
                startActivity(new Intent(this, LorrelixHelpActivity.class));
            } else {
                validateAndSubmit();
            }
        }
    }

    /**
     * An event attaches a badge to the toolbar icon only when none is held, otherwise it shows the
     * existing one, so onMoreClick always clears the only badge.
     */
    @Subscribe
    public void onFeedBackReceive(FeedbackEvent event) {
        if (badgeView == null) {
            badgeView = new BadgeView(this, toolbarIcon);
            badgeView.setWidth((int) DimenUtils.getDimension(R.dimen.d_8));
            badgeView.setHeight((int) DimenUtils.getDimension(R.dimen.d_8));
        }
        badgeView.show();
    }

    /**
     * Product code appended at the end of the device string in submitFeedback.
     */
    public String getProductName() {
        return "sa";
    }
}
