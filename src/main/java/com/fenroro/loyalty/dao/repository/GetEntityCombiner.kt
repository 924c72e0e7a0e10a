/*
 * Zips an app config with entity detail data by storing the config on that same detail object. It
 * returns that object rather than a new one.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.entities.EntityDetailResponse

import io.reactivex.functions.BiFunction

object GetEntityCombiner : BiFunction<AppConfig, EntityDetailResponse.Data, EntityDetailResponse.Data> {

    override fun apply(appConfig: AppConfig, entityDetail: EntityDetailResponse.Data): EntityDetailResponse.Data {
        entityDetail.appConfig = appConfig
        return entityDetail
    }

}
