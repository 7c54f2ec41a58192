package com.renrolix.mprohori.ui.breach

import android.net.Uri
import android.util.Patterns
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.renrolix.mprohori.R
import com.renrolix.mprohori.ui.components.BackTopBar
import com.renrolix.mprohori.ui.theme.appBackground
import com.renrolix.mprohori.ui.theme.brandBlue
import com.renrolix.mprohori.ui.theme.statusDanger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

@Composable
fun BreachCheckScreen(navController: NavHostController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val email = remember { mutableStateOf("") }
    val inputError = remember { mutableStateOf<String?>(null) }
    val resultState = remember { mutableStateOf<BreachResult?>(null) }
    val errorState = remember { mutableStateOf<String?>(null) }
    val isLoadingState = remember { mutableStateOf(false) }

    fun check() {
        val address = email.value.trim()
        inputError.value = when {
            address.isEmpty() -> "Enter an e-mail address."
            !Patterns.EMAIL_ADDRESS.matcher(address).matches() -> "That is not a valid e-mail address."
            else -> null
        }
        if (inputError.value != null) return
        resultState.value = null
        errorState.value = null
        isLoadingState.value = true
        scope.launch {
            try {
                val json = lookUpBreaches(context.getString(R.string.breach_api_url), address)
                if (json.optBoolean("success")) {
                    val fields = json.optJSONArray("fields")
                    val sources = json.optJSONArray("sources")
                    applyBreachResult(
                        json.optInt("found"),
                        List(fields?.length() ?: 0) { fields!!.getString(it) },
                        List(sources?.length() ?: 0) { sources!!.getJSONObject(it).let { s -> BreachSource(s.optString("name"), s.optString("date")) } },
                        resultState, isLoadingState
                    )
                } else {
                    applyApiResponse(json, resultState, errorState, isLoadingState)
                }
            } catch (e: IOException) {
                applyNetworkFailure(errorState, isLoadingState)
            } catch (e: JSONException) {
                applyNetworkFailure(errorState, isLoadingState)
            }
        }
    }

    Scaffold(
        containerColor = appBackground,
        topBar = { BackTopBar(navController, "Data Breach Check") }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            OutlinedTextField(
                value = email.value,
                onValueChange = { email.value = it },
                label = { Text("E-mail address") },
                singleLine = true,
                isError = inputError.value != null,
                supportingText = inputError.value?.let { { Text(it, color = statusDanger) } },
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))
            Button(
                onClick = { check() }, enabled = !isLoadingState.value, modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = brandBlue)
            ) { Text("CHECK") }
            if (isLoadingState.value) {
                Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = brandBlue) }
            }
            AnimatedVisibility(visible = !isLoadingState.value && (resultState.value != null || errorState.value != null)) {
                BreachCheckAnimatedContent(errorState, resultState)
            }
        }
    }
}

/** One GET to the breach service with the address as a query parameter; its JSON answer. */
private suspend fun lookUpBreaches(baseUrl: String, email: String): JSONObject = withContext(Dispatchers.IO) {
    val connection = URL("$baseUrl?email=${Uri.encode(email)}").openConnection() as HttpURLConnection
    connection.connectTimeout = 5000
    connection.readTimeout = 5000
    try {
        JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
    } finally {
        connection.disconnect()
    }
}
