/*
 * Groups a home-screen response and an app config in one mutable holder; either one may be null.
 */
package com.fenroro.loyalty.ui.home.fragment

import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.home.HomeScreenResponse

class HomeDataSet{
    var response: HomeScreenResponse? = null
    var appConfig: AppConfig? = null
}
