/*
 * Adapts HomeViewModel.fetchMemberDataSet into a no-argument function value that callers can
 * invoke.
 */
package com.fenroro.loyalty.ui.member

import com.fenroro.loyalty.ui.home.fragment.HomeViewModel

internal class FetchMemberDataSetFunction(private val model: HomeViewModel) : Function0<Unit> {
    override fun invoke() {
        model.fetchMemberDataSet()
    }
}
