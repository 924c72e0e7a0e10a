/*
 * Packs an AppConfig and a home screen response into a new HomeDataSet, as the RxJava BiFunction
 * that lets a two-source operator emit both results as one value; neither input is checked.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.home.HomeScreenResponse
import com.fenroro.loyalty.ui.home.fragment.HomeDataSet

import io.reactivex.functions.BiFunction

internal object HomeDataSetCombiner : BiFunction<AppConfig, HomeScreenResponse, HomeDataSet> {
    override fun apply(appConfig: AppConfig, homeResponse: HomeScreenResponse): HomeDataSet {
        val dataSet = HomeDataSet()
        dataSet.appConfig = appConfig
        dataSet.response = homeResponse
        return dataSet
    }
}
