/*
 * Base screen for entering an album title. onCreate inflates the layout, adds the bar's close
 * button and a subclass-chosen label, then wires the exec button to the subclass's exec() and
 * re-checks the entered text after each edit. Subclasses read or preset the text through
 * titleText.
 */
package jp.sydatro.android.activity.album

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity

abstract class AlbumTitleActivity : WithBarActivity() {
    /**
     * Resolved on first access, so it must not be read before setContent in onCreate has inflated
     * the layout.
     */
    private val title: TextView by lazy {
        findViewById<TextView>(R.id.album_title)
    }

    private val button: TextView by lazy {
        findViewById<TextView>(R.id.album_title_exec_button)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent(R.layout.activity_album_title)
        setCloseButton()
        setTitleLabel(getString(titleId))

        setComponents()
    }

    private fun setComponents() {
        button.text = getString(buttonTextId)
        button.setOnClickListener { exec() }
        // The exec button is only enabled while a title is entered
        title.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                button.isEnabled = validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

    }

    private fun validate(): Boolean {
        // Only the length is checked, so a title of just spaces counts as valid.
        return title.text.length > 0
    }

    /**
     * Read through getString in onCreate, so it must be a valid string resource id.
     */
    internal abstract val buttonTextId: Int

    internal abstract val titleId: Int

    internal abstract fun exec()

    /**
     * Once onCreate has added the watcher, setting this also reruns validate, so the button state
     * follows the preset text.
     */
    protected var titleText: String
        get() = title.text.toString()
        set(titleText) {
            title.text = titleText
        }
}
