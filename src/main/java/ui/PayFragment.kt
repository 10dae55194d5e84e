/*
 * A bare progress bar that is hidden until showLoading(true) makes it visible.
 */
package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment

/** The "Pay" fragment: a progress indicator shown while a billing transaction opens. */
class PayFragment : Fragment() {

    /**
     * The bar starts GONE, so nothing shows until showLoading(true) is called.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            ProgressBar(inflater.context).apply { visibility = View.GONE }

    fun showLoading(show: Boolean) {
        // Before the view exists, or after it is destroyed, view is null and the call does
        // nothing.
        view?.visibility = if (show) View.VISIBLE else View.GONE
    }
}
