/*
 * Base for pages built from one API answer. onViewCreated looks up the rows container and the
 * swipe layout, hooks pull-down to refreshData, and loads once. refreshData runs the subclass's
 * request on the io scheduler, then on the main thread clears the rows and lets show fill them
 * again; errors go to ApiError's dialog. onDestroyView drops both view references, so an answer
 * that arrives later draws nothing.
 */
package app.tfs.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.tfs.R
import app.tfs.web.error.ApiError
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import pages.PageItem

/** A main-screen page built as rows from one API answer; pulling down asks again. */
abstract class RowsPage<T : Any> : BaseFragment(), PageItem.Refreshable {
    /**
     * Set only between onViewCreated and onDestroyView; null outside that span.
     */
    private var rows: LinearLayout? = null
    private var swipeRefresh: SwipeRefreshLayout? = null

    protected abstract fun request(): Single<T>

    protected abstract fun show(rows: LinearLayout, response: T)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_section, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rows = view.findViewById(R.id.rows)
        swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).apply { setOnRefreshListener { refreshData() } }
        refreshData()
    }

    override fun onDestroyView() {
        rows = null
        swipeRefresh = null
        super.onDestroyView()
    }

    override fun refreshData() {
        // With no view there is nowhere to draw, so no request is made.
        if (rows == null) return
        swipeRefresh?.isRefreshing = true
        addDisposable(request()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                swipeRefresh?.isRefreshing = false
                // The old rows are removed first so each refresh replaces the page instead of
                // adding to it.
                rows?.let { it.removeAllViews(); show(it, response) }
            }, { e ->
                swipeRefresh?.isRefreshing = false
                ApiError(e).handleAndShowDialog(this)
            }))
    }
}
