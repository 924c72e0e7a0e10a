/*
 * Holds one titled home section with its id and its item list.
 */
package com.fenroro.loyalty.ui.home.fragment

class HomeSection<T>  (val sectionId : Int =0,val sectionTitle: String) {
    var list : List<T> = ArrayList()
}
