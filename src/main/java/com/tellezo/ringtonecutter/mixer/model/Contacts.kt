/*
 * Carries one contact's name, ID and optional photo ID.
 */
package com.tellezo.ringtonecutter.mixer.model

/**
 * All three properties are mutable; mPhotoID may be null.
 */
class Contacts(var mName: String , var mContactId : String , var mPhotoID : Int?)
