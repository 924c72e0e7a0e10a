/*
 * Holds nullable lists of genders, salutations and marital statuses; each stays null until
 * assigned.
 */
package com.fenroro.loyalty.dao.model.enums

import com.fenroro.loyalty.dao.model.user.Gender
import com.fenroro.loyalty.dao.model.user.MaritalStatus
import com.fenroro.loyalty.dao.model.user.Salutation

class EnumDataSet {
    var genders: List<Gender>? = null
    var salutations: List<Salutation>? = null
    var maritalStatus:List<MaritalStatus>? = null
}
