/*
 * Draws a scrollable settings screen from the current Snapshot. Each preference is read through
 * setting() and changed only through the update callback, which takes string keys and values.
 * Navigation, backup, restore and the notification permission prompt all run in lambdas passed in
 * by the caller, so the screen keeps no state of its own beyond the scroll position. Switches
 * store the strings "true" or "false". The app lock row asks KeyguardManager on every
 * recomposition whether the device has a screen lock.
 */
package com.dorviren.dailymoney.ui

import android.app.KeyguardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dorviren.dailymoney.data.Snapshot

// Settings screen: preference pickers, alert and app lock switches, money tool links,
// encrypted backup and restore, and the privacy and about text.
@Composable fun SettingsScreen(snapshot: Snapshot,open:(String)->Unit,update:(String,String)->Unit,backup:()->Unit,restore:()->Unit,requestNotifications:()->Unit){
 val en=english(snapshot)
 val ctx=LocalContext.current
 // KeyguardManager is queried during composition, so isDeviceSecure reflects the device's PIN,
 // pattern or password state at each recomposition rather than a cached value.
 val km=ctx.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
 Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),verticalArrangement=Arrangement.spacedBy(12.dp)){
  SectionTitle(tx(snapshot,"ဆက်တင်များ","Settings"))
  // The stored language defaults to "mm", and the label lambda shows "mm" as the Myanmar Unicode
  // label and any other code as English.
  Pick("Language / ဘာသာစကား",listOf("mm","en"),setting(snapshot,"language","mm"),{if(it=="mm")"မြန်မာ Unicode" else "English"}){update("language",it)}
  Pick("Theme",listOf("system","light","dark"),setting(snapshot,"theme","system"),{it}){update("theme",it)}
  Pick("Currency display",listOf("MMK","Ks"),setting(snapshot,"currency","MMK"),{it}){update("currency",it)}
  Pick("Date format",listOf("yyyy-MM-dd","dd-MM-yyyy"),setting(snapshot,"dateFormat","yyyy-MM-dd"),{it}){update("dateFormat",it)}
  // The options stop at 28, so every listed starting day exists in every month, February included.
  Pick("Budget starting day",listOf("1","5","10","15","20","25","28"),setting(snapshot,"budgetDay","1"),{it}){update("budgetDay",it)}
  // The value is written as it.toString() and read back by comparing with "true", so any other
  // stored string shows the switch as off; only switching on calls requestNotifications.
  Row(Modifier.fillMaxWidth(),horizontalArrangement=Arrangement.SpaceBetween,verticalAlignment=Alignment.Top){Text(tx(snapshot,"အကြွေး သတိပေးချက်","Notifications"));Switch(setting(snapshot,"notifications")=="true",{update("notifications",it.toString());if(it)requestNotifications()})}
  // This switch uses the same pattern, so either alert switch can trigger the same permission
  // request.
  Row(Modifier.fillMaxWidth(),horizontalArrangement=Arrangement.SpaceBetween,verticalAlignment=Alignment.Top){Text("Budget 80% သတိပေးချက်");Switch(setting(snapshot,"budgetAlerts")=="true",{update("budgetAlerts",it.toString());if(it)requestNotifications()})}
  // App lock can only be turned on when the device has a screen lock
  Row(Modifier.fillMaxWidth(),horizontalArrangement=Arrangement.SpaceBetween,verticalAlignment=Alignment.Top){Text("Device lock / App lock");Switch(setting(snapshot,"appLock")=="true",{if(!it||km.isDeviceSecure){update("appLock",it.toString())}},enabled=km.isDeviceSecure||setting(snapshot,"appLock")=="true")}
  // With no screen lock, the switch above stays enabled only while app lock is already on, so the
  // user can still turn it off, and any attempt to turn it on writes nothing.
  if(!km.isDeviceSecure){Text("App lock အသုံးပြုရန် ဖုန်းမှာ PIN / Password အရင်သတ်မှတ်ပါ။",style=MaterialTheme.typography.bodySmall)}

  SectionTitle(tx(snapshot,"ငွေစာရင်း ပြင်ဆင်မှုများ","Money tools"))
  // Each button hands a bare route key to open, and the caller does the navigating.
  OutlinedButton({open("accounts")},Modifier.fillMaxWidth()){Text("Accounts")}
  OutlinedButton({open("category")},Modifier.fillMaxWidth()){Text("Categories")}
  OutlinedButton({open("budget")},Modifier.fillMaxWidth()){Text("Budgets")}
  OutlinedButton({open("goal")},Modifier.fillMaxWidth()){Text("Savings Goals")}
  OutlinedButton({open("adjust")},Modifier.fillMaxWidth()){Text("Adjustments")}

  SectionTitle(tx(snapshot,"အချက်အလက် မိတ္တူနှင့် ပြန်ထည့်ခြင်း","Encrypted backup and restore"))
  // The encryption and restore work runs in the caller's backup and restore lambdas, and this
  // screen only triggers them.
  ActionButton("Encrypted Backup (.fcdm)",backup,Modifier.fillMaxWidth())
  OutlinedButton(restore,Modifier.fillMaxWidth()){Text("Restore Backup")}
  Text("Backup password မေ့သွားပါက data ပြန်ဖွင့်၍ မရနိုင်ပါ။ App ဖျက်မည်ဆိုပါက အရင်ဆုံး Backup ထုတ်ထားပါ။", color=RedMoney, style=MaterialTheme.typography.bodySmall)
  SectionTitle("Privacy & About")
  Text("ငွေစာရင်းအားလုံးသည် ဤဖုန်း၏ Room/SQLite Database ထဲတွင်သာ သိမ်းဆည်းထားပြီး server သို့ မပို့ပါ။ Internet permission, login, ads, analytics မရှိပါ။")
  // The version and platform line is a fixed string literal.
  Text("Sample Daily Money v1.0.0\nSample Apps\nOffline • MMK • Android 8+")
 }
}
