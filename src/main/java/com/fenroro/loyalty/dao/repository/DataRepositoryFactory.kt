/*
 * Builds a new DataRepository around the given IDataManager on each invoke, so it can be passed
 * wherever a function type is expected.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.mvvm.IDataManager

object DataRepositoryFactory : (IDataManager) -> DataRepository {

    override fun invoke(dataManager: IDataManager): DataRepository = DataRepository(dataManager)

}
