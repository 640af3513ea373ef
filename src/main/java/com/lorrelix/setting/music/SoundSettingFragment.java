/*
 * Drives a keyboard sound settings screen that combines switches, seek bars and built-in radio
 * sounds in a header with a downloadable sound grid. onViewCreated builds the header, the adapter
 * and the presenter. Presenter callbacks from VovContract.VovView, radio clicks, switch changes
 * and EventBus SoundLoadEvents all update SettingsStore, PrefsUtils and the SoundManager
 * singleton. The grid and the radios are kept in step by three pieces of state: selectedIndex,
 * playingIndex and the adapter's selected position, where -10 means no highlighted item.
 * SoundLoopHandler replays the selected sound on a timer so the user can hear a choice.
 */
package com.lorrelix.setting.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrelix.api.model.VovInfo;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baseapp.ChannelInfo;
import com.lorrelix.baselibrary.RtlGridLayoutManager;
import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.baselibrary.utils.EventRegistry;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.gleffect.GlEffectConfig;
import com.lorrelix.keyboard.config.KeyboardConfig2;
import com.lorrelix.keyboard.config.KeyboardApp;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.sound.SoundManager;
import com.lorrelix.util.Logger;
import com.lorrelix.util.WeakHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import events.SoundLoadEvent;
import settings.SettingsStore;

public class SoundSettingFragment extends Fragment implements VovContract.VovView, SwipeRefreshLayout.OnRefreshListener {
    public static final String SELECTED_MUSIC_KEY = "selected_music";
    public static final String DEFAULT_SOUND_KEY = "keyclick";
    /**
     * Bundle key that newInstance writes and onCreate reads into customSkin.
     */
    private static final String ARG_CUSTOM_SKIN = "fkmueijals";
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView vovRecycler;
    private VovAdapter adapter;
    private VovContract.VovPresenter presenter;

    private RadioGroup songsGroup;
    private SeekBar volumeSeekBar, vibrateSeekBar;
    private RadioButton defaultButton, selectedButton;
    private SwitchCompat keySoundSwitch;
    private SwitchCompat vibrateSwitch;
    private SwitchCompat previewSwitch;
    private SwitchCompat particleSwitch;
    private View particleGroup;
    private SeekBar timeoutSeekBar;
    private TextView timeoutText;
    /**
     * When true, initHeaderView hides the other_setting section of the header.
     */
    private boolean customSkin;

    /**
     * Grid position of the music saved under SELECTED_MUSIC_KEY. It is kept even while the adapter
     * highlight is cleared to -10, so choosing button8 can restore the highlight.
     */
    private int selectedIndex = 0;


    private ViewGroup headerView;
    private SoundLoopHandler soundLoopHandler;
    private View spacerView;
    /**
     * Grid position the user last tapped. It starts at -10, the same value used for no selection,
     * so no download or failure callback matches it at first.
     */
    private int playingIndex = -10;

    public static SoundSettingFragment newDefaultInstance() {
        return newInstance(false);
    }


    /**
     * The flag is stored under ARG_CUSTOM_SKIN and becomes customSkin in onCreate.
     */
    public static SoundSettingFragment newInstance(boolean needSpacer) {
        SoundSettingFragment fragment = new SoundSettingFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_CUSTOM_SKIN, needSpacer);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Does nothing until initHeaderView has created the spacer. Otherwise it sets the spacer
     * height to the d_80 dimension or to 0 and reapplies the params so the layout updates.
     */
    public void setSpacerShown(boolean shown) {
        if (spacerView == null) {
            return;
        }
        ViewGroup.LayoutParams params = spacerView.getLayoutParams();
        if (shown) {
            params.height = (int) DimenUtils.getDimen(com.lorrelix.baselibrary.R.dimen.d_80);
        } else {
            params.height = 0;
        }
        spacerView.setLayoutParams(params);
    }

    @Override
    public void onRefresh() {
        // Reloads through the presenter with false, where onViewCreated uses true for the first
        // load.
        if (presenter != null)
            presenter.setLoading(false);
    }


    @Override
    public void onInfoListLoaded(List<VovInfo> infoList) {
        try {
            String selectedName = PrefsUtils.getString(getContext(), SELECTED_MUSIC_KEY, DEFAULT_SOUND_KEY);
            for (int i = 0; i < infoList.size(); i++) {
                VovInfo info = infoList.get(i);
                if (selectedName.equals(info.name)) {
                    selectedIndex = i;
                    if (defaultButton.isChecked()) {
                        adapter.setSelectedPosition(i);
                    }
                }
            }
            adapter.setItems(infoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSoundDownloaded(int location, VovInfo vovInfo) {
        // Handles a finished download for the grid item at location. It goes on only if that item
        // is the one last tapped (playingIndex) or if the saved name is still DEFAULT_SOUND_KEY;
        // results for other items are ignored.
        String selectedName = PrefsUtils.getString(getAppContext(), SELECTED_MUSIC_KEY, DEFAULT_SOUND_KEY);
        if (playingIndex != location && !DEFAULT_SOUND_KEY.equals(selectedName)) {
            return;
        }
        try {
            // Stores the downloaded name as the selected music before the wav paths are built from
            // it.
            PrefsUtils.putString(getAppContext(), SELECTED_MUSIC_KEY, vovInfo.name);
            if (defaultButton.isChecked()) {
                adapter.setSelectedPosition(location);
            }
            selectedIndex = location;

            // The four key-sound files are expected under filesDir/music/<name>, with one wav each
            // for default, delete, enter and space. They are handed to SoundManager only while
            // button8 is checked, so the choice is saved but not played otherwise.
            String path = BaseApp.context.getFilesDir() + "/music";
            File cacheRoot = new File(path, vovInfo.name);
            List<String> soundPaths = new ArrayList<>();
            soundPaths.add(cacheRoot.getAbsolutePath() + "/default.wav");
            soundPaths.add(cacheRoot.getAbsolutePath() + "/delete.wav");
            soundPaths.add(cacheRoot.getAbsolutePath() + "/enter.wav");
            soundPaths.add(cacheRoot.getAbsolutePath() + "/space.wav");
            if (defaultButton.isChecked()) {
                SoundManager.getInstance().loadFiles(soundPaths);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    @Override
    public void onNetworkError(String msg) {
        ToastUtils.show(getContext(), getString(R.string.network_not_available));
    }

    @Override
    public void onLoadFailed(int location, String msg) {
        // Only a failure for the item last tapped shows a toast. Refreshing the whole adapter
        // clears any pending-download state it shows.
        if (playingIndex != location) {
            return;
        }
        try {
            ToastUtils.show(getContext(), getString(com.lorrelix.emojicon.R.string.load_fail));
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with the unregister in onDestroy, so SoundLoadEvents reach this
        // fragment for its whole lifetime and not only while its view exists.
        EventBus.getDefault().register(this);
        Bundle args = getArguments();
        if (args != null) {
            customSkin = args.getBoolean(ARG_CUSTOM_SKIN, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_vo_vsetting, container, false);
    }

    @Override
    public void onDestroy() {
        // Saves the raw seek-bar progress, not the 1-to-100 duration mapped in the vibrate
        // listener. initHeaderView reads this value back with a default of 15.
        PrefsUtils.putInt(BaseApp.context, "vibrate_time", vibrateSeekBar.getProgress());
        new EventTracker(BaseApp.context).event("key_music")
                .param("select", PrefsUtils.getString(getContext(), SELECTED_MUSIC_KEY, DEFAULT_SOUND_KEY))
                .send();
        // Logs the final music choice before the presenter is torn down and the bus subscription
        // is removed.
        if (presenter != null)
            presenter.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every menu item is reported as handled, but only the home item closes the host activity.
        if (item.getItemId() == android.R.id.home) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // When key sound is on, it records which built-in sound is in use each time the screen is
        // paused.
        if (keySoundSwitch.isChecked()) {
            final String soundName = SettingsStore.getInstance(BaseApp.context).getSoundName();
            if (soundName != null) {
                new EventTracker(getContext())
                        .event("onChooseSound")
                        .param("sound", soundName)
                        .send();
            }
        }
    }

    /**
     * EventBus subscriber. A loading event plays the current selection at once. A finished event
     * releases EventRegistry, reselects the stored sound name, prepares it and then starts the
     * replay loop.
     */
    @Subscribe
    public void onSoundLoadFinish(SoundLoadEvent event) {
        if (event.isLoading()) {
            SoundManager.getInstance().playSelected(songsGroup);
        } else if (event.isFinished()) {
            EventRegistry.getInstance().release();
            SoundManager.getInstance().selectSound(getAppContext(), SettingsStore.getInstance(BaseApp.context).getSoundName());
            SoundManager.getInstance().prepare();
            resetSoundLoop();
        }
    }

    /**
     * Plays once immediately. scheduleLoop(10) then queues ten more plays, one every 230 ms, so
     * the sound is heard eleven times in total unless cancelLoop runs first.
     */
    private void resetSoundLoop() {
        SoundManager.getInstance().playSelected(songsGroup);
        soundLoopHandler.scheduleLoop(10);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The presenter and the loop handler are created before anything that can call back into
        // them.
        presenter = new VovPresenterImpl(this);
        soundLoopHandler = new SoundLoopHandler(this);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // Must run before the adapter is used below, because initHeaderView is where the adapter
        // is created with the header and spacer views.
        initHeaderView();
        vovRecycler = view.findViewById(R.id.vov_recycler);
        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(getContext(), 5);
        // The grid has five columns and is set to right-to-left ordering.
        layoutManager.setRtl(true);
        vovRecycler.setLayoutManager(layoutManager);
        adapter.setOnVoiceClickListener((location, voiceInfo) -> onVoiceSelected(location, voiceInfo));
        vovRecycler.setAdapter(adapter);
        // Built-in entries from NativeMusicHelper are shown before the presenter loads the remote
        // list.
        adapter.setDefaultItems(NativeMusicHelper.getNativeMusicList());

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 2 take one of the five columns. Every other type, such as the
                // header or the spacer, spans the full row.
                if (adapter.getItemViewType(position) == 2) {
                    return 1;
                } else {
                    return layoutManager.getSpanCount();
                }
            }
        });
        presenter.setLoading(true);
        SoundManager.getInstance().init(BaseApp.context);
        refreshLayout.setOnRefreshListener(this);
    }


    private View createSpacerView() {
        View view = new View(getContext());
        // The spacer starts at the d_80 height. setSpacerShown can later collapse it to 0 or
        // restore it.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DimenUtils.getDimen(com.lorrelix.baselibrary.R.dimen.d_80));
        view.setLayoutParams(params);
        return view;
    }

    private PackageManager getPackageManager2() {
        return getContext().getPackageManager();
    }

    private void initHeaderView() {
        // Inflated with refreshLayout as its parent but not attached, because the adapter shows
        // this header as a grid row.
        headerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.item_vol_head, refreshLayout, false);
        if (customSkin) {
            headerView.findViewById(R.id.other_setting).setVisibility(View.GONE);
        }

        keySoundSwitch = headerView.findViewById(R.id.cbKeySound);
        vibrateSwitch = headerView.findViewById(R.id.cbVibrate);
        previewSwitch = headerView.findViewById(R.id.show_preview_switch);
        particleSwitch = headerView.findViewById(R.id.show_particle);
        particleGroup = headerView.findViewById(R.id.show_particle_group);
        songsGroup = headerView.findViewById(R.id.songs_list);

        volumeSeekBar = headerView.findViewById(R.id.volume);
        defaultButton = headerView.findViewById(R.id.button8);

        timeoutText = headerView.findViewById(R.id.long_press_timeout_time);
        timeoutSeekBar = headerView.findViewById(R.id.long_press_timeout_sk);

        // The particle row is hidden whenever ChannelInfo.year is 2013 or lower.
        if (ChannelInfo.year <= 2013) {
            particleGroup.setVisibility(View.GONE);
        }

        // The listeners are attached before the initial setChecked calls below. Each of those
        // calls that changes a switch state therefore runs switchChangeListener too, saving the
        // value and sending its tracking event.
        keySoundSwitch.setOnCheckedChangeListener(switchChangeListener);
        vibrateSwitch.setOnCheckedChangeListener(switchChangeListener);
        previewSwitch.setOnCheckedChangeListener(switchChangeListener);
        particleSwitch.setOnCheckedChangeListener(switchChangeListener);
        volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
        spacerView = createSpacerView();

        adapter = new VovAdapter(headerView, spacerView);
        keySoundSwitch.setChecked(SettingsStore.getInstance(BaseApp.context).isKeySoundEnabled());
		// Enables or disables the volume bar and syncs the radio check and the grid highlight to
		// the stored key-sound flag.
		applySoundEnabled(SettingsStore.getInstance(BaseApp.context).isKeySoundEnabled());
        vibrateSwitch.setChecked(SettingsStore.getInstance(BaseApp.context).isVibrateEnabled());
        previewSwitch.setChecked(KeyboardApp.config.isPreviewEnabled());
        // The particle switch shows the inverse of GlEffectConfig.isParticleEnabled, and its
        // listener writes the inverse back, so the two stay consistent.
        particleSwitch.setChecked(!GlEffectConfig.isParticleEnabled());
        String soundName = SettingsStore.getInstance(BaseApp.context).getSoundName();
        int checkId = -1;
        // Each radio's hint holds its sound name. The last radio whose hint equals the stored name
        // becomes selectedButton. Every child gets songClickListener, whether it matched or not.
        for (int i = 0; i < songsGroup.getChildCount(); i++) {
            View child = songsGroup.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                if (button.getHint().toString().equals(soundName)) {
                    checkId = child.getId();
                    selectedButton = button;
                }
            }
            child.setOnClickListener(songClickListener);
        }

        // A radio is checked only when one matched and key sound is enabled. If key sound is off,
        // the group is left with no check.
        if (checkId != -1 && SettingsStore.getInstance(BaseApp.context).isKeySoundEnabled()) {
            songsGroup.check(checkId);
        }
        // volumeChangeListener acts only in onStopTrackingTouch, so setting the progress here does
        // not save or apply anything.
        volumeSeekBar.setProgress(SettingsStore.getInstance(BaseApp.context).getVolumeProgress());

        // The vibrate bar is enabled and clickable only while vibration is on.
        // switchChangeListener keeps both flags in sync later.
        vibrateSeekBar = headerView.findViewById(R.id.seek_vibrate);
        vibrateSeekBar.setEnabled(SettingsStore.getInstance(BaseApp.context).isVibrateEnabled());
        vibrateSeekBar.setClickable(SettingsStore.getInstance(BaseApp.context).isVibrateEnabled());

        vibrateSeekBar.setProgress(PrefsUtils.getInt(getAppContext(), "vibrate_time", 15));
        vibrateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to a duration from 1 upward. For example, 0 gives 0*99/100+1 = 1,
                // 50 gives 4950/100+1 = 50, and 100 gives 100. Integer division keeps the result
                // whole.
                progress = progress * 99 / 100 + 1;
                SoundManager.getInstance().setVibrateDuration(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The new duration is committed, and the selection played, only when the user lets
                // go of the bar.
                SoundManager.getInstance().commitVibrate(songsGroup);
            }
        });

        headerView.findViewById(R.id.volume_go_sound).setOnClickListener(view -> openSoundSettings(view));

        // long press timeout settings
        final String suffix = " " + getString(R.string.long_press_timeout_s);
        // The timeout is kept in milliseconds and shown in seconds with three decimals. Locale.US
        // keeps the decimal point a dot, so 450 shows as 0.450 followed by the suffix.
        String timeout = String.format(Locale.US, "%.3f", KeyboardConfig2.INSTANCE.getTimeout() / 1000f) + suffix;
        timeoutText.setText(timeout);
        // The bar covers timeouts from 200 to 700 ms. Progress is the timeout minus 200, so a
        // stored 450 puts the thumb at 250.
        timeoutSeekBar.setMax(500);
        timeoutSeekBar.setProgress(KeyboardConfig2.INSTANCE.getTimeout() - 200);
        timeoutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes the timeout on every change, including programmatic ones, and refreshes
                // the label from the stored value.
                KeyboardConfig2.INSTANCE.setTimeout(progress + 200);
                String timeout = String.format(Locale.US, "%.3f", KeyboardConfig2.INSTANCE.getTimeout() / 1000f) + suffix;
                timeoutText.setText(timeout);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void openSoundSettings(View v) {
        try {

            // Opens the system sound settings if an activity resolves that intent, and the general
            // settings screen if none does. A failure to start either is printed and ignored.
            if (new Intent(Settings.ACTION_SOUND_SETTINGS).resolveActivity(getPackageManager2()) != null) {
                // 系统的 sound 模块
                startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));
            } else {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the group before rechecking selectedButton leaves only that radio checked when
     * enabled, and none when disabled. The grid highlight is restored to selectedIndex only while
     * button8 is checked, and is otherwise cleared to -10. Exceptions, for example from views not
     * yet bound, are swallowed.
     */
    private void applySoundEnabled(boolean enabled) {
        try {
            volumeSeekBar.setClickable(enabled);
            volumeSeekBar.setEnabled(enabled);
            songsGroup.clearCheck();
            selectedButton.setChecked(enabled);
            if (defaultButton.isChecked()) {
                adapter.setSelectedPosition(selectedIndex);
            } else {
                adapter.setSelectedPosition(-10);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    private Context getAppContext() {
        return BaseApp.context;
    }

    /**
     * Handles a tap on a grid item. It stops any replay loop, redraws the row at adapter position
     * playingIndex + 1 that was marked as playing before, and records the new location.
     */
    private void onVoiceSelected(int location, VovInfo vovInfo) {
        soundLoopHandler.cancelLoop();
        adapter.notifyItemChanged(playingIndex + 1);
        playingIndex = location;
        // A new item switches the radio selection to button8 and stores button8's hint as the
        // sound name if button8 was not already checked. Key sound is turned on if it was off, and
        // the presenter is asked for this item. onSoundDownloaded and onLoadFailed later compare
        // their location against playingIndex set above. Tapping the item that is already selected
        // only replays it.
        if (adapter.getSelectedPosition() != location) {

            selectedButton = defaultButton;
            if (!defaultButton.isChecked()) {
                defaultButton.setChecked(true);
                String sound = defaultButton.getHint().toString();
                SettingsStore.getInstance(BaseApp.context).setSoundName(sound);
            }
            if (!keySoundSwitch.isChecked()) {
                // 原本音效是关闭状态, 第一次开启, 开启音效
                keySoundSwitch.setChecked(true);
                SettingsStore.getInstance(BaseApp.context).setKeySoundEnabled(true);
                volumeSeekBar.setEnabled(true);
            }
            presenter.selectVoice(location, vovInfo);
            new EventTracker(getAppContext())
                    .event("key_music")
                    .param("名字", vovInfo.name)
                    .send();
        } else {
            SoundManager.getInstance().playSelected(songsGroup);
        }
    }

    /**
     * 定时音效轮播功能
     */
    private static class SoundLoopHandler extends WeakHandler<SoundSettingFragment> {
        /**
         * Message code for the replay loop, shared by cancelLoop, scheduleLoop and handleMessage,
         * so cancelLoop removes only loop messages.
         */
        private final int what = 10;


        public SoundLoopHandler(@NonNull SoundSettingFragment reference) {
            super(reference);
        }

        public void cancelLoop() {
            removeMessages(what);
        }

        /**
         * The remaining play count travels in msg.obj as a boxed Integer, and each message is
         * delayed 230 ms.
         */
        public void scheduleLoop(int loop) {
            sendMessageDelayed(obtainMessage(what, loop), 230);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // The handler holds the fragment weakly. Messages that arrive after the fragment is
            // gone are dropped.
            SoundSettingFragment reference = getOwner();
            if (reference == null) {
                return;
            }
            if (msg.what == what) {
                int remain = (int) msg.obj;
                // Each message plays once and schedules the next with a count one lower. A message
                // carrying 0 ends the loop without playing.
                if (remain > 0) {
                    SoundManager.getInstance().playSelected(reference.songsGroup);
                    remain--;
                    scheduleLoop(remain);
                }
            }
        }


    }

    private final SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // The volume is saved and applied only when the drag ends. SoundManager gets the volume
        // derived by SettingsStore from the saved progress, plus the vibrate flag, and then
        // refreshSelection(0, ...) updates the current selection.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Logger.info("++++ Volume: ++++ ", "change to " + seekBar.getProgress());
            SettingsStore.getInstance(BaseApp.context).setVolumeProgress(seekBar.getProgress());
            SoundManager.getInstance().setVolume(SettingsStore.getInstance(BaseApp.context).getSoundVolume());
            SoundManager.getInstance().setVibrateEnabled(SettingsStore.getInstance(BaseApp.context).isVibrateEnabled());
            SoundManager.getInstance().refreshSelection(0, songsGroup);
        }
    };


    private final View.OnClickListener songClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Every radio child routes here. Choosing one stores its hint as the sound name
                // and stops any replay loop before the new sound is handled.
                RadioButton button = (RadioButton) v;
                selectedButton = button;
                String soundName = button.getHint().toString();
                String oldName = SettingsStore.getInstance(BaseApp.context).getSoundName();
                SettingsStore.getInstance(BaseApp.context).setSoundName(soundName);
                soundLoopHandler.cancelLoop();
                // Any radio other than button8 selects a built-in sound. selectSound runs only
                // when the name changed, and prepare and play run every time.
                if (v.getId() != R.id.button8) {

                    new EventTracker(getContext())
                            .event("onClickRadioButton")
                            .param("sound", soundName)
                            .send();
                    if (v.getId() == R.id.radio_default) {
                        if (!soundName.equals(oldName)) {
                            SoundManager.getInstance().selectSound(getAppContext(), soundName);
                        }
                        SoundManager.getInstance().prepare();
                        SoundManager.getInstance().playSelected(songsGroup);
                    } else if (v.getId() == R.id.radio_ios) {
                        if (!soundName.equals(oldName)) {
                            SoundManager.getInstance().selectSound(getAppContext(), soundName);
                        }
                        SoundManager.getInstance().prepare();
                        SoundManager.getInstance().playSelected(songsGroup);
                    } else if (v.getId() == R.id.radio_samsumg) {
                        if (!soundName.equals(oldName)) {
                            SoundManager.getInstance().selectSound(getAppContext(), soundName);
                        }
                        SoundManager.getInstance().prepare();
                        SoundManager.getInstance().playSelected(songsGroup);
                    } else {
                        // This branch covers the radios without their own case. If SoundManager
                        // already has a sound, it plays it through the replay loop. Otherwise it
                        // starts loading "fur_elise" and initialises EventRegistry, and
                        // onSoundLoadFinish takes over when a SoundLoadEvent arrives.
                        if (SoundManager.getInstance().hasSound()) {
                            if (!soundName.equals(oldName)) {
                                SoundManager.getInstance().selectSound(getAppContext(), soundName);
                            }
                            SoundManager.getInstance().prepare();
                            resetSoundLoop();
                        } else {
                            SoundManager.getInstance().loadSound(getAppContext(), "fur_elise", false);
                            EventRegistry.getInstance().init(getContext());
                        }
                    }

                    // Remembers the grid highlight in selectedIndex before clearing it to -10, so
                    // the downloaded choice can be restored if button8 is picked again.
                    if (adapter.getSelectedPosition() != -10) {
                        selectedIndex = adapter.getSelectedPosition();
                    }
                    adapter.setSelectedPosition(-10);
                } else {
                    // Choosing button8 while its grid item is already highlighted only replays.
                    // Otherwise the highlight is restored and the four wav files of the saved
                    // music are loaded, using the same folder layout as onSoundDownloaded.
                    if (adapter.getSelectedPosition() == selectedIndex) {
                        SoundManager.getInstance().playSelected(songsGroup);
                        return;
                    }
                    adapter.setSelectedPosition(selectedIndex);
                    String name = PrefsUtils.getString(getAppContext(), SELECTED_MUSIC_KEY, DEFAULT_SOUND_KEY);
                    String path = BaseApp.context.getFilesDir() + "/music";
                    File cacheRoot = new File(path, name);
                    List<String> soundPaths = new ArrayList<>();
                    soundPaths.add(cacheRoot.getAbsolutePath() + "/default.wav");
                    soundPaths.add(cacheRoot.getAbsolutePath() + "/delete.wav");
                    soundPaths.add(cacheRoot.getAbsolutePath() + "/enter.wav");
                    soundPaths.add(cacheRoot.getAbsolutePath() + "/space.wav");
                    SoundManager.getInstance().loadFiles(soundPaths);
                }
                // Any radio choice turns key sound on. If the switch was off, this runs
                // switchChangeListener's key-sound branch as well.
                keySoundSwitch.setChecked(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener switchChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            try {
                // Key sound saves the flag and syncs the radios and grid. When turned on, it
                // reselects the stored sound and, if SoundManager reports itself available but has
                // no sound loaded, starts loading "fur_elise". In both states it reapplies the
                // saved volume and passes the flag to SoundManager.
                if (compoundButton.getId() == R.id.cbKeySound) {
                    SettingsStore.getInstance(BaseApp.context).setKeySoundEnabled(b);
                    applySoundEnabled(b);
                    if (b) {
                        SoundManager.getInstance().selectSound(BaseApp.context, SettingsStore.getInstance(BaseApp.context).getSoundName());
                        if (SoundManager.getInstance().isAvailable(BaseApp.context) && !SoundManager.getInstance().hasSound()) {
                            SoundManager.getInstance().loadSound(getAppContext(), "fur_elise", false);
                            EventRegistry.getInstance().init(getContext());
                        }
                    }
                    new EventTracker(getAppContext())
                            .event("onClickSoundSwitch")
                            .param("click", b ? "ON" : "OFF")
                            .send();
                    volumeSeekBar.setProgress(SettingsStore.getInstance(BaseApp.context).getVolumeProgress());
                    SoundManager.getInstance().setVolume(SettingsStore.getInstance(BaseApp.context).getSoundVolume());
                    SoundManager.getInstance().setKeySoundEnabled(b);
                } else if (compoundButton.getId() == R.id.cbVibrate) {
                    // Vibrate saves the flag, enables or disables the duration bar to match, and
                    // plays the selection so the change can be felt at once.
                    SettingsStore.getInstance(BaseApp.context).setVibrateEnabled(b);
                    vibrateSeekBar.setEnabled(SettingsStore.getInstance(BaseApp.context).isVibrateEnabled());
                    vibrateSeekBar.setClickable(SettingsStore.getInstance(BaseApp.context).isVibrateEnabled());
                    SoundManager.getInstance().setVibrateEnabled(SettingsStore.getInstance(BaseApp.context).isVibrateEnabled());
                    SoundManager.getInstance().playSelected(songsGroup);
                    new EventTracker(getAppContext())
                            .event("ime_vibrate_count")
                            .param("click", b ? "ON" : "OFF")
                            .send();
                } else if (compoundButton.getId() == R.id.show_preview_switch) {
                    KeyboardApp.config.setPreviewEnabled(b);
                    new EventTracker(BaseApp.context)
                            .event("keyPreviewSwitch")
                            .param("click", b ? "ON" : "OFF")
                            .send();
                } else if (compoundButton.getId() == R.id.show_particle) {
                    // The switch is shown inverted in initHeaderView, so a checked switch stores
                    // particles as disabled.
                    GlEffectConfig.setParticleEnabled(!b);
                    new EventTracker(BaseApp.context)
                            .event("keyPreviewSwitch")
                            .param("particle", b ? "ON" : "OFF")
                            .send();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
