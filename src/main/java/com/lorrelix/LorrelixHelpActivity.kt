/*
 * A developer screen for the keyboard app that binds each button and switch in its layout to a
 * small diagnostic action. Most actions either copy files between the app's private storage and
 * the public Downloads folder, or write settings through DictResourceLocator, Logger and PrefKeys.
 * Every copy or load that touches Downloads first checks the storage write permission and falls
 * back to the shared requestStoragePermission path. Output goes to the info text view, to toasts,
 * or to the debug log. The only work moved off the main thread is the heap dump, which runs in its
 * own thread.
 */
package com.lorrelix

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Debug
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import config.Constants
import databinding.ActivityZiipinHelpBinding
import app.prefs.PrefKeys
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.lorrelix.baselibrary.base.BaseActivity
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.common.util.info.DeviceInfo
import com.lorrelix.reporterlibrary.EventType
import com.lorrelix.reporterlibrary.ReportManager
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.util.DictPathUtils
import com.lorrelix.util.Logger
import java.io.File

class LorrelixHelpActivity : BaseActivity() {

    private lateinit var binding: ActivityZiipinHelpBinding
    /**
     * Log tag passed to every Logger.debug call in this activity.
     */
    private val tag = "LorrelixDevActivity"
    /**
     * Request code shared by both permission request paths, so one result handler can match either
     * of them.
     */
    private val requestCode = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityZiipinHelpBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The switches are restored before any click handler exists. Every binder only attaches
        // listeners, so the order of these calls does not change behaviour.
        initSwitches()
        bindDictButtons()
        setupLocalDictButtons()
        bindDebugButtons()
        bindSkinButtons()
        bindBackupButtons()
        bindFlagButtons()

        binding.adTrackButton.setOnClickListener { view -> adTrackClicked(view) }

    }

    private fun bindDebugButtons() {
        binding.deviceInfoButton.setOnClickListener { view ->
            showDeviceInfo(view)
        }

        binding.pushTokenButton.setOnClickListener {
            fetchPushToken(it)
        }
    }

    /**
     * Builds the whole text in one pass and replaces the info view's contents, overwriting any
     * push-token result shown before.
     */
    private fun showDeviceInfo(view: View) {
        binding.infoText.text = buildString {
            append("设备信息：\n")
            append(" androidID : ").append(DeviceInfo.getAndroidId(this@LorrelixHelpActivity)).append(" \n")
            append(" imei: ").append(DeviceInfo.getImei(this@LorrelixHelpActivity)).append(" \n")
            append(" release:20250918 03:34, code:573")
        }
    }

    /**
     * The try covers only getting the Messaging instance and attaching the listener. A token
     * request that fails later reaches onPushTokenResult through its unsuccessful-task branch.
     */
    private fun fetchPushToken(view: View) {
        try {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task -> onPushTokenResult(task) }
        } catch (e: Exception) {
            binding.infoText.text = ("获取失败")
        }
    }

    /**
     * Tasks delivers completion on the main thread by default, so touching the view here needs no
     * thread switch.
     */
    private fun onPushTokenResult(task: Task<*>) {
        if (task.isSuccessful) {
            // The cast is to a nullable String, so a successful task with a null result shows the
            // literal "null" after the label.
            val token = task.result as String?
            binding.infoText.text = ("推送token: $token")
        } else {
            binding.infoText.text = ("获取失败")
        }
    }

    private fun bindDictButtons() {
        // One dictionary-name list drives both the copy and delete buttons, so they act on the
        // same set of .bin files.
        val cache = Constants.DICT_NAMES
        binding.copyUserDictButton.setOnClickListener {
            copyUserDicts(cache, it)
        }

        binding.copyCustomFstButton.setOnClickListener {
            copyCustomFstDicts(it)
        }

        binding.deleteUserDictButton.setOnClickListener {
            deleteUserDicts(cache, it)
        }
    }

    /**
     * Without the permission, the copy is not done on this click; only the permission request
     * starts.
     */
    private fun copyUserDicts(cache: Array<String>, view: View) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            for (dict in cache) {
                // For a dictionary named "en", this reads filesDir/en.bin and writes
                // Downloads/userDict/en.bin.
                val userPath = "${filesDir.absolutePath}/${dict}.bin"
                val userFile = File(userPath)
                if (userFile.exists()) {
                    val dstPath =
                        "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath}/userDict/${dict}.bin"
                    // With overwrite set, an older export is replaced. Kotlin's copyTo also
                    // creates the missing userDict folder.
                    userFile.copyTo(File(dstPath), true)
                } else {
                    Logger.debug(tag, "userDict $dict not exist")
                }
            }
        } else {
            requestStoragePermission()
        }
    }

    private fun copyCustomFstDicts(view: View) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val srcCustomFstDir = DictPathUtils.getCustomFstDir()
            val dstCustomFstDir =
                "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath}/customFst/"
            // A null listing skips the loop, so nothing is copied and nothing is logged. The
            // destination string already ends in "/", so names are appended directly.
            DictPathUtils.listCustomFstFiles(true)?.forEach {
                val file = File("$srcCustomFstDir/$it")
                if (file.exists()) {
                    file.copyTo(File("$dstCustomFstDir$it"), true)
                } else {
                    Logger.debug(tag, "customFST dict $it not exist")
                }
            }
        } else {
            requestStoragePermission()
        }
    }

    /**
     * Works only inside filesDir, so unlike the copy actions it makes no permission check. The log
     * records whether each delete returned true.
     */
    private fun deleteUserDicts(cache: Array<String>, view: View) {
        cache.forEach {
            val path = "${filesDir.absolutePath}/${it}.bin"
            val file = File(path)
            if (file.exists()) {
                val delete = file.delete()
                Logger.debug(tag, "delete $it $delete")
            } else {
                Logger.debug(tag, "$it 不存在")
            }
        }
    }

    /**
     * Adds one load button per dictionary name at runtime. The !! makes the screen fail at
     * creation if the layout lacks the group.
     */
    private fun setupLocalDictButtons() {
        val group =
            findViewById<LinearLayout>(R.id.replace_main_dict_group)!!
        Constants.DICT_NAMES.forEach {
            val button = Button(this)
            button.text = "加载本地 $it 词库"
            // The lambda captures this iteration's name, so each button loads its own dictionary.
            button.setOnClickListener { v ->
                selectLocalDict(it, v)
            }
            group.addView(button)
        }
        val text = TextView(this)
        text.text = title
        // Index 0 puts the activity title above the buttons added in the loop.
        group.addView(text, 0)
        binding.disableDictButton.setOnClickListener {
            disableDictOverride(it)
        }
    }

    /**
     * Stores the Downloads path of name.bin in the shared local-path map, then recomputes whether
     * the override is on.
     */
    private fun selectLocalDict(dictName: String, view: View) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val filePath =
                "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath}/$dictName.bin"
            val file = File(filePath)
            if (!file.exists()) {
                ToastUtils.show(this, "词库文件不存在")
            } else {
                DictResourceLocator.getLocalDictPaths()[dictName] = file.absolutePath
                ToastUtils.show(this, "设置成功")
            }
        } else {
            requestStoragePermission()
        }
        // This runs on every path, including a missing file or missing permission. The override is
        // on whenever any name has been mapped earlier, even if this attempt failed.
        DictResourceLocator.setLocalDictEnabled(
            DictResourceLocator.getLocalDictPaths().isNotEmpty()
        )
    }

    private fun disableDictOverride(view: View) {
        DictResourceLocator.setLocalDictEnabled(false)
    }

    private fun bindFlagButtons() {
        binding.clearFlagsButton.setOnClickListener { view ->
            clearFlags(view)
        }

        binding.applyFlagsButton.setOnClickListener {
            setDeviceFlags(it)
        }
    }

    private fun clearFlags(view: View) {
        // Passes -1 instead of a mask built from the check boxes.
        DictResourceLocator.setFlagMask(-1)
    }

    private fun setDeviceFlags(view: View) {
        // Reads the boxes before resetting them; reversing the two steps would always store 0.
        val mask = getFlagMask()
        DictResourceLocator.setFlagMask(mask)
        ToastUtils.show(this, "success")
        resetFlagCheckboxes()
    }

    /**
     * Clears all eight boxes, including the extra one that getFlagMask does not read.
     */
    private fun resetFlagCheckboxes() {
        binding.flagExtraCheck.isChecked = false
        binding.flagBit1Check.isChecked = false
        binding.flagBit2Check.isChecked = false
        binding.flagBit4Check.isChecked = false
        binding.flagBit8Check.isChecked = false
        binding.flagBit16Check.isChecked = false
        binding.flagBit32Check.isChecked = false
        binding.flagBit64Check.isChecked = false
    }

    // Each checked box adds its own bit to the mask.
    private fun getFlagMask(): Int {
        // The values 1 through 64 are distinct bits, so the sum equals a bitwise OR. Checking 1, 8
        // and 64 gives 73, and the largest possible mask is 127.
        var mask = 0
        if (binding.flagBit1Check.isChecked) mask += 1
        if (binding.flagBit2Check.isChecked) mask += 2
        if (binding.flagBit4Check.isChecked) mask += 4
        if (binding.flagBit8Check.isChecked) mask += 8
        if (binding.flagBit16Check.isChecked) mask += 16
        if (binding.flagBit32Check.isChecked) mask += 32
        if (binding.flagBit64Check.isChecked) mask += 64
        return mask
    }

    private fun bindSkinButtons() {
        binding.copySkinButton.setOnClickListener {
            copySkinFiles(it)
        }

        binding.customSkinButton.setOnClickListener {
            showSkinNotReady(it)
        }
    }

    /**
     * Copies the whole skins folder into Downloads/skin/, replacing files that already exist
     * there.
     */
    private fun copySkinFiles(view: View) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val skinPath = "${filesDir.absolutePath}/skins/"
            val dbPath =
                "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath}/skin/"
            val skinDir = File(skinPath)
            val dbDir = File(dbPath)
            if (skinDir.exists() && skinDir.isDirectory) {
                skinDir.copyRecursively(dbDir, true)
            }
            // Shown even when there was no skins folder and nothing was copied.
            ToastUtils.show(this, "操作完成")
        } else {
            requestStoragePermission()
        }
    }

    private fun showSkinNotReady(view: View) {
        ToastUtils.show(this, "等新的自定义皮肤功能完成后处理")
    }

    /**
     * Each switch gets its stored state before its listener is attached, so restoring it does not
     * call the setters or show the restart toast.
     */
    private fun initSwitches() {
        if (Logger.enabled) {
            binding.logSwitch.isChecked = true
        }

        if (DictResourceLocator.isRestartSwitchOn()) {
            binding.restartSwitch.isChecked = true
        }

        binding.logSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            setLoggingEnabled(buttonView, isChecked)
        }

        binding.restartSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            applyRestartSetting(buttonView, isChecked)
        }

        if (DictResourceLocator.isFlagSwitchOn()) {
            binding.flagSwitch.isChecked = true
        }

        binding.flagSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            setFlagSwitch(
                buttonView,
                isChecked
            )
        }
    }

    private fun setLoggingEnabled(buttonView: CompoundButton, isChecked: Boolean) {
        Logger.setEnabled(isChecked)
    }

    /**
     * Writes the same value to both DictResourceLocator and PrefKeys.enabled. The toast says it
     * takes effect only after leaving with Back and reopening the app.
     */
    private fun applyRestartSetting(buttonView: CompoundButton, isChecked: Boolean) {
        DictResourceLocator.setRestartSwitchOn(isChecked)
        PrefKeys.enabled = isChecked
        ToastUtils.show(this, "返回键退出应用后重进生效")
    }

    private fun setFlagSwitch(buttonView: CompoundButton, isChecked: Boolean) {
        DictResourceLocator.setFlagSwitchOn(isChecked)
    }

    /**
     * Turns ad tracking on, with no way to turn it off from this screen, then uploads one AD_TRACK
     * event.
     */
    private fun adTrackClicked(view: View) {
        DictResourceLocator.setAdTrackEnabled(true)
        ReportManager.getInstance().upload(
            EventType.AD_TRACK
        )
    }

    private fun bindBackupButtons() {
        binding.backupDbButton.setOnClickListener {
            backupDatabases(it)
        }

        binding.heapDumpButton.setOnClickListener {
            onHeapDumpClicked(it)
        }
    }

    /**
     * Copies the contents of the shared-preferences folder and the expression database into one
     * Downloads/db/ folder. Each source is copied only if it exists.
     */
    private fun backupDatabases(view: View) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val dbPath =
                "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath}/db/"
            val sharedPrefsPath = "/data/data/com.lorrelix.softkeyboard.sa/shared_prefs/"
            val sharedPrefsDir = File(sharedPrefsPath)
            val dbDir = File(dbPath)
            if (sharedPrefsDir.exists() && sharedPrefsDir.isDirectory) {
                // A preference file whose name matches one already in db/ is replaced, because
                // overwrite is set.
                sharedPrefsDir.copyRecursively(dbDir, true)
            }
            val expressionPath = "/data/data/com.lorrelix.softkeyboard.sa/databases/expression"
            val expressionFile = File(expressionPath)
            val expressionDstFile =
                File("${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath}/db/expression")
            if (expressionFile.exists()) {
                expressionFile.copyTo(expressionDstFile, true)
            }
            // Shown whether or not either source existed.
            ToastUtils.show(this, "操作完成")
        } else {
            requestStoragePermission()
        }
    }

    private fun onHeapDumpClicked(view: View) {
        startHeapDump()
    }

    /**
     * Dumping the heap blocks until the file is written, so it runs on a separate thread rather
     * than the UI thread.
     */
    private fun startHeapDump() {
        HeapDumpThread().start()
    }

    /**
     * If the system says a rationale should be shown, a dialog explains the need first and
     * requests the permission on confirm. Otherwise the request goes straight to the system.
     */
    private fun requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            val alertDialogBuild = AlertDialog.Builder(this)
                .setMessage("操作需要存储权限")
                .setPositiveButton("确认") { dialog, which -> onPermissionRationaleConfirmed(dialog, which) }
                .create()
            alertDialogBuild.show()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                requestCode
            )
        }
    }

    /**
     * Dismisses the dialog before requesting, so the system prompt is not shown over it.
     */
    private fun onPermissionRationaleConfirmed(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        ActivityCompat.requestPermissions(
            this@LorrelixHelpActivity,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            requestCode
        )
    }

    class HeapDumpThread : Thread() {
        override fun run() {
            val path =
                "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath}/com.lorrelix.softkeyboard.sa_dump.hprof"
            // Removes the previous dump at the fixed path so that each run leaves only the newest
            // heap file.
            File(path).delete()
            Debug.dumpHprofData(path)
        }
    }
}
