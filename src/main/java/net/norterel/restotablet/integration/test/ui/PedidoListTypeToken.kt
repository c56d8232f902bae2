package net.norterel.restotablet.integration.test.ui

import net.norterel.restotablet.mvc.model.PedidoAtendimentoDTO
import com.google.gson.reflect.TypeToken

/** Permite desserializar JSON em uma lista de pedidos. */
class PedidoListTypeToken : TypeToken<List<PedidoAtendimentoDTO>>()
