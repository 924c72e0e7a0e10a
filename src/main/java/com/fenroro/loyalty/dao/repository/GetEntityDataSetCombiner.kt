/*
 * Pairs an app config with an entity response in a new EntityDataSet, so that one RxJava zip
 * emission carries both values together to the subscriber.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.entities.EntityResponse
import com.fenroro.loyalty.ui.entity.EntityDataSet

import io.reactivex.functions.BiFunction

object GetEntityDataSetCombiner : BiFunction<AppConfig, EntityResponse, EntityDataSet> {

    override fun apply(appConfig: AppConfig, response: EntityResponse): EntityDataSet {
        val dataset = EntityDataSet()
        dataset.appConfig = appConfig
        dataset.response = response
        return dataset
    }

}
