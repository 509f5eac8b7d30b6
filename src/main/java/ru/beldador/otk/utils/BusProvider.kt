package ru.beldador.otk.utils

import android.view.View

import com.squareup.otto.Bus

import ru.beldador.otk.data.storage.models.ClaimModel

/**
 * The one event bus of the app and the events posted on it. Otto's default bus checks that every
 * post and (un)registration happens on the main thread.
 */
object BusProvider {

    val instance = Bus()

    class EventLoadStart

    class EventLoadEnd

    class EventOpenMenu

    class EventOpenMenu2

    class EventSetActionBar(val view: View)

    class EventSetCircleAvatar

    class EventOpenPUEnter

    class EventOpenPUHistory(val year: Int, val month: Int)

    class EventOpenClaimsChild(val claim: ClaimModel)

    class eventOpenClaimsCreate

    class EventOpenPayments

    class EventOpenPaymentHistory

    class EventOpenPaymentSocial

    class EventOpenNewsChildFragment(val title: String?, val photo: String?, val date: String?, val description: String?)

    class EventOpenPayDetailsFragment(val paySum: String?, val procent: String?, val zaiavPaidId: String?)

    class EventOpenClaimCommentFragment(val id: String?)

    class EventOpenMarketCommentFragment(val id: String?)

    class EventOpenFullImage(val url: String)

    class EventOpenFile(val url: String)

    class EventOpenCamera

    class EventOpenMarketChild(val claim: ClaimModel)

    class eventOpenMarketCreate(val id: String)

    class eventOpenMarketCreateSuper

    class eventOpenMarketSpis
}
