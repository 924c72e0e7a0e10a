package com.fenroro.loyalty.ui.home.fragment

interface HomeContract {
    /**
     * Through these callbacks, home sections and the pull-to-refresh state reach the screen.
     */
    interface View {
        /**
         * Update the home sections
         */
        fun updateHomeDeals(sections: List<HomeSection<*>>, updateFlag:Boolean = false)

        /**
         * Set the swipe pull-to-refresh state
         */
        fun swipeRefreshing(refreshing: Boolean)
    }
}
