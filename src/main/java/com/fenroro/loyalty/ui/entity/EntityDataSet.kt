/*
 * Mutable holder pairing an entity response with app config, both null until assigned.
 */
package com.fenroro.loyalty.ui.entity

import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.entities.EntityResponse

class EntityDataSet {
    var response: EntityResponse? = null
    var appConfig: AppConfig? = null
}
