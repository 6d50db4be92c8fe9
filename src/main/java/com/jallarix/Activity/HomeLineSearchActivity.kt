/*
 * Lets the user filter a list of HomeLineSearchEntity items passed in through the intent, then
 * open the screen tied to a chosen match. Typing in the text field drives everything:
 * onTextChanged removes any spaces, and afterTextChanged runs searchCity on the cleaned text. It
 * then hands the matches to the result adapter and shows or hides the list and the no-results
 * message. Each search reads the complete mHomeLineSearchEntity, so it starts from the full set
 * rather than from earlier results.
 */
package com.jallarix.Activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.jallarix.BaseActivity
import com.jallarix.R
import com.jallarix.adapter.HomeSearchResultListAdapter
import com.jallarix.entity.HomeLineSearchEntity
import com.jallarix.util.JumpUtil
import java.util.regex.Pattern

class HomeLineSearchActivity : BaseActivity() {
    /**
     * Complete list searched on every keystroke; onCreate replaces this empty default with the
     * list the caller stored under HomeLineSearch.
     */
    var mHomeLineSearchEntity: List<HomeLineSearchEntity> = ArrayList()
    var mResultAdapter: HomeSearchResultListAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_line_search)
        mHomeLineSearchEntity = intent.getSerializableExtra(HomeLineSearch) as MutableList<HomeLineSearchEntity>
        // The adapter starts with no data and is filled only by afterTextChanged. A tapped row
        // opens the screen for that entry's TabID.
        mResultAdapter = HomeSearchResultListAdapter(this, null, object : HomeSearchResultListAdapter.Resultinterface {
            override fun getitem(i: Int) {
                JumpUtil().startmyActivity(this@HomeLineSearchActivity, mResultAdapter!!.getItem(i)!!.TabID)
            }
        })
        findViewById<ListView>(R.id.recycler_fuzzy_search_list).adapter = mResultAdapter
        findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            // The field is disabled before finish() so it accepts no further typing, and so no
            // further watcher calls, while the screen closes.
            findViewById<EditText>(R.id.et_text).isEnabled = false
            finish()
        }
        findViewById<EditText>(R.id.et_text).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // Strip spaces from the input
                if (charSequence.toString().contains(" ")) {
                    // Rejoins the pieces between spaces, so "a b c" becomes "abc". The setText
                    // below fires the watcher again, but the new text has no spaces, so this
                    // branch runs only once per change.
                    var text = ""
                    for (tds in charSequence.toString().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                        text += tds

                    }

                    findViewById<EditText>(R.id.et_text).setText(text)
                    // i is where the change started, so the cursor returns to where the space was
                    // typed; typing a space after "ab" gives i = 2 and leaves "ab" with the cursor
                    // at 2.
                    findViewById<EditText>(R.id.et_text).setSelection(i)

                }


            }

            override fun afterTextChanged(editable: Editable) {
                // Reads the field rather than editable; after the space-stripping setText this is
                // the cleaned text.
                var city1 = findViewById<EditText>(R.id.et_text).text.toString()


                if (TextUtils.isEmpty(city1)) {
                    findViewById<ListView>(R.id.recycler_fuzzy_search_list).setVisibility(View.GONE)
                } else {
                    var route = searchCity(city1, mHomeLineSearchEntity)
                    if (route.isNotEmpty()) {
                        findViewById<ListView>(R.id.recycler_fuzzy_search_list).setVisibility(View.VISIBLE)
                        mResultAdapter!!.changeData(route as MutableList<HomeLineSearchEntity>)

                    } else {
                        findViewById<ListView>(R.id.recycler_fuzzy_search_list).setVisibility(View.GONE)
                    }
                }
                // The message shows only for non-empty input whose search left the list hidden,
                // meaning no matches; empty input hides both the list and the message.
                if (city1.length != 0 && findViewById<ListView>(R.id.recycler_fuzzy_search_list).visibility != View.VISIBLE) {
                    findViewById<TextView>(R.id.tv_nosearch_message).setVisibility(View.VISIBLE)
                } else {
                    findViewById<TextView>(R.id.tv_nosearch_message).setVisibility(View.GONE)
                }
            }
        })
    }

    /**
     * This is a case-insensitive substring match on TabName, falling back to TabNameCoDe. The
     * else-if adds each entry at most once, and input order is kept. For example, "ab" matches
     * "xABy".
     */
    fun searchCity(keyword: String, routeBeen: List<HomeLineSearchEntity>): List<HomeLineSearchEntity> {
        val histories = ArrayList<HomeLineSearchEntity>()
        // Pattern.quote makes the keyword literal, so input such as "a.b" matches only that exact
        // sequence and not "axb".
        val pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE)
        val size = routeBeen.size
        for (i in 0 until size) {
            if (pattern.matcher(routeBeen.get(i).TabName).find()) {
                histories.add(routeBeen.get(i))
            } else if (pattern.matcher(routeBeen.get(i).TabNameCoDe.toString()).find()) {
                histories.add(routeBeen.get(i))

            }


        }
        return histories
    }

    companion object {
        val HomeLineSearch = "HomeLineSearch"
    }
}
