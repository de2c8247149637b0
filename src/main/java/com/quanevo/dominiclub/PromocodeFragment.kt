package com.quanevo.dominiclub

import androidx.fragment.app.Fragment

/** The invite-code dialog of the invite screen; InviteFriendsFragment handles its buttons. */
class PromocodeFragment : Fragment(R.layout.promocode_fragment)
