// Stand-in for the experiments client: its service domains.
package com.amazon.weblab.mobile.service

enum class MobileWeblabDomain { PROD }
