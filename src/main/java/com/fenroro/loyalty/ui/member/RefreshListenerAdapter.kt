/*
 * Lets a pull-to-refresh gesture run any supplied no-argument function, such as a data fetch.
 */
package com.fenroro.loyalty.ui.member

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class RefreshListenerAdapter(private val function: Function0<Unit>) :SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        function.invoke()
    }
}
