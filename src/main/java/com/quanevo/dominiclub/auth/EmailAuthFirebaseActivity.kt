package com.quanevo.dominiclub.auth

import androidx.appcompat.app.AppCompatActivity

class EmailAuthFirebaseActivity : AppCompatActivity()
