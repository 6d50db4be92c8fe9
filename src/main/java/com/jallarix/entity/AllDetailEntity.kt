/*
 * Declares an empty class with no fields, members or body.
 */
package com.jallarix.entity

class AllDetailEntity
