/*
 * Lists the words in the engine's user dictionary and lets the user add or remove them, rebuilding
 * the list from the engine after every change. refresh is the only path that fills the shared
 * words list, notifies the adapter and sets the count text, so onCreate must create the adapter
 * and find the text view before its first call. Adding and removing both fetch the engine anew and
 * save the dictionary right after the edit. With no engine, taps and adds change nothing and the
 * list shows as empty.
 */
package com.lorrelix.ime.userdict;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantarex.ime.EngineFlags;
import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.ime.font.FontManager;
import com.lorrelix.softkeyboard.sa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The personal dictionary screen, opened from the settings: the words the keyboard's engine has
 * learnt (its user dictionary, right 2). A word can be added, and a tap removes one; the engine
 * saves the dictionary after each change.
 */
public class DictLangActivity extends BaseActivity {

    /** The user dictionary's right, as the engine's user-word calls use it. */
    private static final int USER_DICT = 2;

    /**
     * The adapter is built on this very list, so refresh fills it in place and only notifies;
     * replacing the list object would leave the adapter showing the old one.
     */
    private final List<String> words = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView text;

    public static void start(Context context) {
        Intent intent = new Intent(context, DictLangActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dict_lang);
        LorrelixToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.dict_setting_title);
        toolbar.setTitleTypeface(FontManager.getInstance().getTypeface());
        toolbar.setNavigationOnClickListener(v -> finish());
        text = findViewById(R.id.setting_text);
        ListView list = findViewById(R.id.dict_lang_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, words);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            EngineFlags.InputEngine engine = engine();
            // position indexes this list, which matches the rows shown because refresh clears and
            // refills it before notifying the adapter.
            String word = words.get(position);
            if (engine != null) {
                engine.deleteUserWord(word);
                engine.saveUserDictionary();
                ToastUtils.show(this, getString(R.string.dict_lang_removed, word));
            }
            refresh();
        });
        EditText input = findViewById(R.id.dict_lang_input);
        findViewById(R.id.dict_lang_add).setOnClickListener(v -> {
            EngineFlags.InputEngine engine = engine();
            // Surrounding spaces are trimmed, so an entry of only spaces counts as empty and adds
            // nothing; the field is cleared only when a word was added.
            String word = input.getText().toString().trim();
            if (engine != null && !TextUtils.isEmpty(word)) {
                engine.addUserWord(word);
                engine.saveUserDictionary();
                input.setText("");
            }
            refresh();
        });
        refresh();
    }

    /** The keyboard's engine; null while the keyboard has not prepared one. */
    private EngineFlags.InputEngine engine() {
        return EngineFlags.getInstance(this).getEngine();
    }

    private void refresh() {
        EngineFlags.InputEngine engine = engine();
        words.clear();
        if (engine != null) {
            words.addAll(engine.getMoreDictWords(USER_DICT));
        }
        adapter.notifyDataSetChanged();
        // The count is passed twice, once to pick the plural form and once as the format argument,
        // so 3 words picks the form for 3 and shows 3 in it.
        text.setText(words.isEmpty() ? getString(R.string.dict_lang_empty)
                : getResources().getQuantityString(R.plurals.dict_lang_count, words.size(), words.size()));
    }
}
