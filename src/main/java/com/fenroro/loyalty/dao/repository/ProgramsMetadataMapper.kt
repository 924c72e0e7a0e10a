/*
 * Applies the response metadata to each program, then returns the same response; a null data list
 * passes through unchanged.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.program.AllProgramResponse

import io.reactivex.functions.Function

object ProgramsMetadataMapper :
    Function<AllProgramResponse, AllProgramResponse> {
    override fun apply(t: AllProgramResponse): AllProgramResponse {
        t.data?.forEach {
            it.applyMetadata(t.metadata)
        }
        return t
    }
}
